package selnotia.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.UserHomeActivity;
import selnotia.basic.UserLoginActivity;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoWebViewActivityTest {
	/** Opened without data (关于应用), the page loads the server's down_app_url page and offers no menu. */
	@Test
	public void showsTheAboutPageOfTheServer() throws Exception {
		// The server is started first because its port is part of the address the page is expected
		// to load.
		StandInServer server = StandIn.server();
		MoreInfoWebViewActivity a = Robolectric.buildActivity(MoreInfoWebViewActivity.class).setup().get();
		String url = "http://127.0.0.1:" + server.port() + "/down_app_url";
		// The check reads the WebView shadow's last loaded URL, so it passes without the page
		// being rendered.
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.more_info_wv)).getLastLoadedUrl());
		assertTrue(Screen.texts(a).contains("关于应用"));
		// Screen.find returns null here because, without a data bundle, no view under the decor
		// view carries the text 更多.
		assertNull(Screen.find(a.getWindow().getDecorView(), "更多"));
		// Fetches the same address straight from the server to show that the body holds the title
		// the screen displays.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("关于应用"));
		}
	}

	/** Opened from a post's link: the screenshot comment becomes a reply with the shot; the address is copied and shared, the shot too. */
	@Test
	public void commentsWithAScreenshotAndCopiesAndSharesTheAddress() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿梅");
		String pd = Forum.createChannel("可园摄影社", "本地摄影爱好者，分享照片和拍摄技巧");
		String post = Forum.post(pd, "可园摄影社", "外拍活动", "周日去可园外拍，详情见链接页面");
		Bundle data = new Bundle();
		// post_id ties the screenshot comment to the post created above; title and load_url are
		// read from the same bundle.
		data.putString("post_id", post);
		data.putString("title", "外拍活动");
		data.putString("load_url", "http://127.0.0.1:" + server.port() + "/down_app_url");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MoreInfoWebViewActivity.class).putExtra("data", data);
		MoreInfoWebViewActivity a = Robolectric.buildActivity(MoreInfoWebViewActivity.class, it).setup().get();

		menu(a, "截图评论");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.comment_et)).setText("我报名");
		// Clicking comment_ll submits the comment; the dialog closing marks the end of the upload,
		// which is why the test waits on it.
		d.findViewById(R.id.comment_ll).performClick();
		StandIn.waitFor("the comment", () -> !d.isShowing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JSONObject reply = server.store.find("replies", "post_id", post);
		// The reply is expected as the typed text, a newline and an [img:N] tag, and the regex
		// keeps only N: "我报名\n[img:42]" becomes "42", which must be a key in the server's image
		// store. Content of any other shape stays whole, and the failure message then prints it.
		String img = reply.getString("content").replaceAll("(?s)我报名\n\\[img:([0-9]+)\\]", "$1");
		assertTrue(reply.getString("content"), server.store.images.containsKey(img));

		menu(a, "复制网址");
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(data.getString("load_url"), cm.getPrimaryClip().getItemAt(0).getText().toString());
		menu(a, "分享网址");
		// Picks item 0 of the share dialog; only the toast is checked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Clears the queue of started activities, so the next getNextStartedActivity returns the
		// screenshot share and not an earlier start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		menu(a, "截图分享");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // 更多平台: the system's share
		// The started intent is a chooser whose EXTRA_INTENT holds the real send intent; the test
		// checks that intent's PNG type and that its text begins with the page address.
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(data.getString("load_url")));
	}

	/** Signed out, the screenshot comment asks to log in first. */
	@Test
	public void screenshotCommentAsksToLogInFirst() throws Exception {
		StandIn.server();
		// Signs out through the preference store before the launch, so the activity starts with no
		// user.
		UserHomeActivity.logout(new PrefStore(RuntimeEnvironment.getApplication()));
		Bundle data = new Bundle();
		data.putString("post_id", "1");
		// This address has no port because the test checks only the menu's login redirect and
		// never the page.
		data.putString("load_url", "http://127.0.0.1/down_app_url");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MoreInfoWebViewActivity.class).putExtra("data", data);
		MoreInfoWebViewActivity a = Robolectric.buildActivity(MoreInfoWebViewActivity.class, it).setup().get();
		menu(a, "截图评论");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the menu entry must have started UserLoginActivity.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
	}

	/** Opens the title bar's 更多 menu and picks an entry. */
	static void menu(MoreInfoWebViewActivity a, String entry) {
		Screen.click(a.getWindow().getDecorView(), "更多");
		// popupWindow is read straight from the activity, so it exists only after the 更多 click
		// above.
		ListView list = (ListView) a.popupWindow.getContentView().findViewById(R.id.pop_list_view);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is an ItemEntity, and the match on getItemName is exact, so a label
			// differing by one character is not found.
			if (entry.equals(((com.eltevio.dgc.entity.ItemEntity) list.getItemAtPosition(i)).getItemName())) {
				// Clicks with a null view, using the index as both position and id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Reaching this line means no row matched, and the test fails with the missing entry's
		// name.
		throw new AssertionError("no menu entry " + entry);
	}
}
