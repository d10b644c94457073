package selnotia.koudaits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selnotia.sns.UserMsgActivity;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class NotifyCenterTest {

	static View menuBadge(HuashuoViewMenuActivity menu, String title) {
		ListView list = menu.menuList;
		int pos = HuashuoViewMenuActivity.indexOfTab(title) + list.getHeaderViewsCount();
		return list.getAdapter().getView(pos, null, list).findViewById(R.id.news);
	}

	@Test
	public void unreadBadgesShowTheCountsTheServerComputed() throws Exception {
		StandIn.server();
		String phone = Users.newPhone();
		String uid = Users.register(phone, "收信人", "secret1");
		Users.register("寄信人");
		UserMsgActivity chat = Robolectric.buildActivity(UserMsgActivity.class,
				new Intent().putExtra("uid", uid).putExtra("name", "收信人")).setup().get();
		for (String text : new String[] {"你好", "在吗"}) {
			((EditText) chat.findViewById(R.id.editMsg)).setText(text);
			chat.findViewById(R.id.sendMsg).performClick();
			StandIn.waitFor("the message sent", () -> chat.findViewById(R.id.sendMsg).getVisibility() == View.VISIBLE);
		}
		Users.login(phone, "secret1");

		AppState.notifyCenter = null;
		DGCViewActivity first = Robolectric.buildActivity(DGCViewActivity.class).setup().get();
		StandIn.waitFor("the badges", () -> first.unreadMarks.get("朋友").getVisibility() == View.VISIBLE);
		// 朋友: two unread messages; 我: the server's app_ver 21 is newer than ours; 频道: nothing new
		assertEquals(2, first.notifyCenter.getFeedCount(0));
		assertEquals(View.VISIBLE, first.unreadMarks.get("我").getVisibility());
		assertEquals(View.GONE, first.unreadMarks.get("频道").getVisibility());
		first.getTabWidget().getChildTabViewAt(DGCViewActivity.indexOfTab("朋友")).performClick();
		assertEquals(View.GONE, first.unreadMarks.get("朋友").getVisibility());

		HuashuoViewMenuActivity menu = Robolectric.buildActivity(HuashuoViewMenuActivity.class).setup().get();
		StandIn.waitFor("the menu's badges", () -> menuBadge(menu, "朋友").getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, menuBadge(menu, "设置").getVisibility());
		assertEquals(View.GONE, menuBadge(menu, "动态").getVisibility());
	}
}
