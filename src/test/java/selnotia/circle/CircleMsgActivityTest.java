/*
 * Posts a text message and a voice message to a new circle's group chat, then checks both the
 * circle_msgs rows and the refreshed list. For voice, the test holds the record button and writes
 * a few AMR-headed bytes into the file the recorder reports. Releasing the button triggers the
 * upload, and the message is then sent. The send helper double-taps the dialog's OK button and
 * waits for a fresh toast.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.audio.AudioRecorder;
import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import selnotia.widget.AudioRecordLayout;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CircleMsgActivityTest {
	@Test
	public void sendsATextAndAVoiceMessageToTheGroupChat() throws Exception {
		Users.register("老刘");
		String cid = Circles.create("刘家钓鱼群", "周末钓鱼");
		Intent intent = new Intent().putExtra("cid", cid).putExtra("flag", 0);
		CircleMsgActivity a = Robolectric.buildActivity(CircleMsgActivity.class, intent).setup().get();
		StandIn.waitFor("the messages", () -> a.msgsResult != null && !a.isLoading);
		// An empty chat shows this invitation text instead of leaving the list blank.
		assertTrue(Screen.texts(a).contains("本通讯录尚无成员灌水，点“发言”您将坐上沙发！"));

		a.findViewById(R.id.send_msg).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.text)).setText("明早六点水库见");
		send(a, d);

		// voice: held down while the microphone fills the file, let go to upload it, then sent
		a.findViewById(R.id.send_msg).performClick();
		d = ShadowDialog.getLatestDialog();
		View hold = d.findViewById(R.id.send_audio);
		long t = android.os.SystemClock.uptimeMillis();
		// The down and up events share downTime t, and the up comes 2000 ms later, so the gesture
		// reads as a long hold.
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The recorder's target path is reached only through the private recordFile field, so
		// reflection reads it.
		java.lang.reflect.Field rec = AudioRecordLayout.class.getDeclaredField("recordFile");
		rec.setAccessible(true);
		File clip = new File(((AudioRecorder) rec.get(d.findViewById(R.id.audio_record))).filePath);
		clip.getParentFile().mkdirs();
		// The bytes begin with the AMR file header '#!AMR' and a newline, followed by three
		// payload bytes, so the upload has a non-empty clip.
		java.nio.file.Files.write(clip.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		Thread.sleep(300);
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
		// The clip counts as uploaded once the recorder holds an audio id, which the following
		// send needs.
		StandIn.waitFor("the uploaded clip", () -> a.audioRecord.getAudioId() != null);
		send(a, d);

		List<JSONObject> msgs = new java.util.ArrayList<>();
		StandInServer server = StandInServer.shared();
		for (JSONObject m : server.store.table("circle_msgs")) {
			if (m.getString("cid").equals(cid)) {
				msgs.add(m);
			}
		}
		// Exactly two rows, even though send taps twice each time, shows each double tap posts
		// once; the rows are printed on a mismatch.
		assertEquals(msgs.toString(), 2, msgs.size());
		assertEquals("明早六点水库见", msgs.get(0).getString("msg"));
		// The voice row's xid must name an entry in the store's audios map, linking the message to
		// the uploaded clip.
		assertTrue(server.store.audios.containsKey(msgs.get(1).getString("xid")));

		a.findViewById(R.id.refresh).performClick();
		StandIn.waitFor("the messages", () -> a.msgAdapter != null && !a.isLoading);
		ListView list = a.findViewById(R.id.list);
		// Three rows for two messages; the voice message is at position 2, where its play control
		// must be visible.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(Screen.texts(a).contains("明早六点水库见"));
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.audio_play).getVisibility());
	}

	/** A quick double tap on the dialog's button: the message goes once. */
	static void send(CircleMsgActivity a, Dialog d) throws Exception {
		// The count is taken before the clicks so the wait ends on a new toast; a cleared sending
		// flag shows the request has finished.
		int toasts = ShadowToast.shownToastCount();
		d.findViewById(R.id.btn_ok).performClick();
		d.findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor("the message sent", () -> ShadowToast.shownToastCount() > toasts && !a.sending);
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
	}
}
