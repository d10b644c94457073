package selnotia.sns;

import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.testing.StandIn;
import standin.StandInServer;

/** Steps several friend tests take as a user would. */
final class SnsSteps {
	private SnsSteps() {
	}

	/** On 添加好友, finds the user by name and asks to add him as 网友 (BUTTON_POSITIVE) or 朋友 (BUTTON_NEUTRAL). */
	static void requestFriend(String name, int button) throws Exception {
		ActivityController<UserListActivity> c = Robolectric.buildActivity(UserListActivity.class).setup();
		UserListActivity list = c.get();
		((TextView) list.findViewById(R.id.key)).setText(name);
		list.findViewById(R.id.search_btn).performClick();
		StandIn.waitFor("the search", () -> list.adapter != null);
		list.listView.performItemClick(null, 1, 1);
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		StandIn.waitFor("the request", () -> ShadowToast.getTextOfLatestToast() != null);
		c.pause().stop().destroy();
	}

	static void requestFriend(String name) throws Exception {
		requestFriend(name, DialogInterface.BUTTON_POSITIVE);
	}

	/** Sends a text message to a user from the chat screen. */
	static void say(String toUid, String text) throws Exception {
		UserMsgActivity chat = UserMsgActivityTest.openChat(toUid, "");
		StandIn.waitFor("the chat", () -> !chat.loadingMore);
		((TextView) chat.findViewById(R.id.editMsg)).setText(text);
		chat.findViewById(R.id.sendMsg).performClick();
		StandIn.waitFor("the message sent", () -> !chat.sending);
		chat.finish();
	}

	/** The unread counts the status path reports for a user. */
	static JSONObject status(StandInServer server, String uid) throws Exception {
		java.net.URL url = new java.net.URL("http://127.0.0.1:" + server.port() + "/user_status_all_url?uid=" + uid);
		try (java.io.InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		}
	}
}
