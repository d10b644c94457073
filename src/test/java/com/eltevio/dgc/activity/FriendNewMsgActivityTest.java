/*
 * Tests FriendNewMsgActivity, the chat the hub's rows open. It pages through seeded history, sends
 * a text, and sends an album photo together with a voice clip in one message. A second test shows
 * an empty text refused on the screen and a send to an unknown uid refused with the server's
 * reason. The open, sent and pull helpers are also used by the other chat and personal page tests.
 * sent reads the server's msgs table, and a's message indexes follow from how many rows were
 * seeded.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnotia.audio.AudioRecorder;
import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.Gallery;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import selnotia.widget.AudioRecordLayout;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FriendNewMsgActivityTest {
	/** The chat as the hub's rows open it. */
	static FriendNewMsgActivity open(String uid, String name) {
		// tx_id "0" goes along with uid and name, the way the hub's rows pass them.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FriendNewMsgActivity.class).putExtra("uid", uid)
				.putExtra("name", name).putExtra("tx_id", "0");
		return Robolectric.buildActivity(FriendNewMsgActivity.class, i).setup().get();
	}

	/** The messages a user sent, oldest first. */
	static List<JSONObject> sent(StandInServer server, String uid) {
		// Only from_uid is filtered, so a user's messages to anyone count. optString gives "" for
		// a row without from_uid instead of throwing.
		return server.store.table("msgs").stream().filter(m -> m.optString("from_uid").equals(uid)).collect(Collectors.toList());
	}

	/** A finger pulling the list down from its top. */
	static void pull(ListView list) {
		// The list is scrolled to its first row and given a 480 by 800 size, so the 390-pixel
		// downward drag lands inside it from the top.
		list.setSelection(0);
		list.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** The newest 20 first, older ones on a pull; a text, then an album photo with a voice clip, go to the friend. */
	@Test
	public void pagesHistoryAndSendsTextPhotoAndVoice() throws Exception {
		StandInServer server = StandIn.server();
		String b = Users.register("老朋友");
		String a = Users.register("阿甲");
		// The 25 messages alternate, with even i from b to a and odd i from a to b. So a sent 12
		// (i = 1, 3, …, 23), and the times run from 100 to 124.
		for (int i = 0; i < 25; i++) {
			FriendListActivityTest.row(server, "msgs", "msg_id", server.store.nextId("msg"), "from_uid", i % 2 == 0 ? b : a,
					"to_uid", i % 2 == 0 ? a : b, "msg", "第" + i + "句", "xid", "0", "xkind", "", "xlen", 0, "time", 100 + i, "readed", false);
		}
		FriendNewMsgActivity chat = open(b, "老朋友");
		StandIn.waitFor("the newest page", () -> chat.adapter != null);
		// The first page holds the newest 20 (i = 5 to 24), so 第24句 is shown, and the pull brings
		// the other 5.
		assertEquals(20, chat.adapter.getCount());
		assertTrue(Screen.texts(chat).contains("第24句"));
		pull(chat.msgList);
		StandIn.waitFor("the older page", () -> chat.adapter.getCount() == 25);

		chat.postWidget.inputEdit.setText("你好");
		chat.postWidget.sendButton.performClick();
		// A cleared box plus the text on screen shows that the send came back.
		StandIn.waitFor("the text sent", () -> chat.postWidget.inputEdit.length() == 0 && Screen.texts(chat).contains("你好"));

		chat.postWidget.albumButton.performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.pick(Gallery.picture("album.png"))));
		StandIn.waitFor("the photo upload", () -> !chat.postWidget.uploadedImages.isEmpty());
		assertEquals("1", chat.postWidget.imageCountText.getText().toString());
		// 语音: held down while the microphone fills the file, let go to upload it.
		View hold = chat.findViewById(R.id.send_audio);
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The recorder is kept in a private field of AudioRecordLayout, the button's grandparent.
		// Reflection reads it to get the file path the clip must be written to.
		java.lang.reflect.Field rec = AudioRecordLayout.class.getDeclaredField("recordFile");
		rec.setAccessible(true);
		File clip = new File(((AudioRecorder) rec.get(hold.getParent().getParent())).filePath);
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// voiceId stays "0" until the clip's upload answers.
		StandIn.waitFor("the voice upload", () -> !"0".equals(chat.postWidget.voiceId));
		chat.postWidget.sendButton.performClick();
		StandIn.waitFor("the composer cleared", () -> chat.postWidget.uploadedImages.isEmpty());

		List<JSONObject> msgs = sent(server, a);
		// a's 12 seeded messages take indexes 0 to 11, so the new text is at 12 and the photo with
		// the voice is at 13.
		JSONObject text = msgs.get(12), media = msgs.get(13);
		assertEquals("你好", text.getString("msg"));
		assertEquals(b, text.getString("to_uid"));
		String img = media.getString("msg").replaceAll("\\D", "");
		// With a voice attached, the msg is the image tag followed by a newline.
		assertEquals("[img:" + img + "]\n", media.getString("msg"));
		assertTrue(server.store.images.containsKey(img));
		assertEquals("audio", media.getString("xkind"));
		assertTrue(server.store.audios.containsKey(media.getString("xid")));
	}

	/** Nothing typed: refused on the screen; a chat with someone unknown: the server's reason. */
	@Test
	public void refusesEmptyTextAndShowsTheServersReason() throws Exception {
		StandInServer server = StandIn.server();
		String a = Users.register("阿甲");
		// No registered user has uid 999999, so the server refuses the send.
		FriendNewMsgActivity chat = open("999999", "没有这个人");
		chat.postWidget.sendButton.performClick();
		// The empty check happens on the screen, before any request is made.
		assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());
		chat.postWidget.inputEdit.setText("在吗");
		chat.postWidget.sendButton.performClick();
		StandIn.waitFor("the refusal", () -> "发送失败:用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sent(server, a).isEmpty());
	}
}
