/*
 * Tests the older chat screen, FriendMsgActivity, opened on b with a signed in. It sends five
 * kinds of message in a fixed order: text, face, voice, doodle and album photo. It then checks
 * each message the server stored, by position. Each send goes through a helper that waits for the
 * server's count of a's messages to grow. This keeps the stored order equal to the order sent, so
 * the indexes 0 to 4 are reliable.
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
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.Gallery;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FriendMsgActivityTest {
	/**
	 * Counts the sender's stored messages, runs the action, then waits until the count grows. This
	 * way one send is done before the next begins.
	 */
	static void send(FriendMsgActivity chat, StandInServer server, String uid, Runnable action) throws Exception {
		int before = FriendNewMsgActivityTest.sent(server, uid).size();
		action.run();
		StandIn.waitFor("the message sent", () -> FriendNewMsgActivityTest.sent(server, uid).size() > before);
	}

	/** The older chat sends a text, a face, a voice clip, a doodle and an album photo, and shows what was sent. */
	@Test
	public void sendsTextEmojiVoiceDoodleAndPhoto() throws Exception {
		StandInServer server = StandIn.server();
		String b = Users.register("老朋友");
		String a = Users.register("阿甲");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendMsgActivity.class).putExtra("from_uid", b)
				.putExtra("nick", "老朋友");
		FriendMsgActivity chat = Robolectric.buildActivity(FriendMsgActivity.class, open).setup().get();
		// The history loads empty, and "还没有消息" must be shown before the first send.
		StandIn.waitFor("the empty history", () -> Screen.texts(chat).contains("还没有消息"));
		send(chat, server, a, () -> {
			chat.msgEdit.setText("你好");
			chat.findViewById(R.id.sendBtn).performClick();
		});
		chat.findViewById(R.id.addBtn).performClick();
		chat.findViewById(R.id.face_btn).performClick();
		StandIn.waitFor("the faces", () -> ((ViewGroup) chat.findViewById(R.id.vp)).getChildCount() > 0);
		GridView faces = (GridView) chat.findViewById(R.id.grid_tab1);
		// Item 3 of the first face grid puts a face code into the text box. The code is later
		// matched against "[f" plus three digits and "]".
		faces.performItemClick(null, 3, 3);
		String face = chat.msgEdit.getText().toString();
		send(chat, server, a, () -> chat.findViewById(R.id.sendBtn).performClick());

		chat.findViewById(R.id.audio_record).performClick();
		View voice = chat.findViewById(R.id.j_voice_ss);
		// The long click starts recording, and only then does the recorder have a file path. For
		// that reason the clip is written after it.
		voice.performLongClick();
		File clip = new File(chat.recorder.filePath);
		clip.getParentFile().mkdirs();
		// An AMR header and three bytes give the upload a file to send when the finger lifts.
		Files.write(clip.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		long t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		send(chat, server, a, () -> chat.findViewById(R.id.sendBtn).performClick());

		chat.findViewById(R.id.dw_btn).performClick();
		View board = chat.findViewById(R.id.paint_board);
		// The board is laid out at 300 by 300 so that the stroke from 10,10 to 200,200 falls
		// inside it.
		board.layout(0, 0, 300, 300);
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
		send(chat, server, a, () -> chat.findViewById(R.id.dw_uploading_btn).performClick());

		chat.findViewById(R.id.pic_btn).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		File photo = Gallery.picture("photo.png");
		// Answering the picker sends the photo straight away, with no press of send.
		send(chat, server, a, () -> shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.pick(photo))));

		List<JSONObject> msgs = FriendNewMsgActivityTest.sent(server, a);
		assertEquals("你好", msgs.get(0).getString("msg"));
		assertTrue(face.matches("\\[f\\d{3}\\]"));
		assertEquals(face, msgs.get(1).getString("msg"));
		assertEquals("audio", msgs.get(2).getString("xkind"));
		assertTrue(server.store.audios.containsKey(msgs.get(2).getString("xid")));
		// Messages 3 and 4 are the doodle and the photo. Each msg must be exactly "[img:" + digits
		// + "]" with an id the server stored, so "[img:42]" strips to "42".
		for (int i = 3; i < 5; i++) {
			String img = msgs.get(i).getString("msg").replaceAll("\\D", "");
			assertEquals("[img:" + img + "]", msgs.get(i).getString("msg"));
			assertTrue(server.store.images.containsKey(img));
		}
		String photoMsg = msgs.get(4).getString("msg");
		// The sent photo's tag must come back onto the screen as text.
		StandIn.waitFor("the photo on the screen", () -> Screen.texts(chat).contains(photoMsg));
	}
}
