/*
 * Opens the shop home for shop id "3" against the StandIn server and waits until the shop's name
 * is drawn. It then checks the description and address, clicks the IM button, and checks that the
 * started intent targets ImActivity and carries the same shop_id.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.basic.ImActivity;
import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LbbsShopHomeActivityTest {
	@Test
	public void showsTheShopAndOpensTheChatWithIt() throws Exception {
		StandIn.server();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsShopHomeActivity.class).putExtra("shop_id", "3");
		LbbsShopHomeActivity a = Robolectric.buildActivity(LbbsShopHomeActivity.class, it).setup().get();
		// The texts are read again after this wait, so the assertions below see the screen as it
		// is once the server's answer has been drawn.
		StandIn.waitFor("the shop's info", () -> Screen.texts(a).contains("洁净家政服务"));
		List<String> texts = Screen.texts(a);
		assertTrue(texts.contains("保洁、搬家、开荒，提前一天预约"));
		assertTrue(texts.contains("东莞市东城区东纵路9号"));

		// Clicking the IM button starts the chat, and getNextStartedActivity returns the intent it
		// launched.
		a.findViewById(R.id.im_btn).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("3", chat.getStringExtra("shop_id"));
	}
}
