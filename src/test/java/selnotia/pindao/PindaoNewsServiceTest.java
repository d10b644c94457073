/*
 * Has 阿龙 send 阿慧 a private message through UserMsgActivity and logs 阿慧 back in. It then creates
 * and starts PindaoNewsService by hand. The one notification posted must have a ticker stating an
 * unread count of 1, and a content intent whose tab_id is 朋友.
 */
package selnotia.pindao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.sns.UserMsgActivity;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PindaoNewsServiceTest {
	/** On its alarm the news service asks the user's status and tells of an unread message in a notification. */
	@Test
	public void notifiesOfUnreadMessagesOnItsAlarm() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		String phone = Users.newPhone();
		String uid = Users.register(phone, "阿慧", "secret1");
		// Registering 阿龙 after 阿慧 and before the chat opens makes him the sender, and the message
		// goes to the uid returned for 阿慧.
		Users.register("阿龙");
		UserMsgActivity chat = Robolectric.buildActivity(UserMsgActivity.class, new Intent(app, UserMsgActivity.class)
				.putExtra("uid", uid).putExtra("name", "阿慧").putExtra("tx_id", "0")).setup().get();
		((TextView) chat.findViewById(R.id.editMsg)).setText("周末一起去看房吗？");
		chat.findViewById(R.id.sendMsg).performClick();
		// The message is awaited in the msgs table by to_uid before 阿慧 logs in, so the service has
		// an unread message to report.
		StandIn.waitFor("the message", () -> server.store.find("msgs", "to_uid", uid) != null);
		Users.login(phone, "secret1");

		// create followed by startCommand(0, 1) runs the service's start path directly, with flags
		// 0 and start id 1, instead of waiting for its alarm.
		Robolectric.buildService(PindaoNewsService.class, new Intent(app, PindaoNewsService.class)).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIn.waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("口袋同城未读私信（1），点击查看", n.tickerText.toString());
		// getSavedIntent reads back the Intent wrapped in the notification's PendingIntent, so its
		// extras can be checked without sending it.
		assertEquals("朋友", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("tab_id"));
	}
}
