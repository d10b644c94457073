/*
 * Checks chatting in UserMsgActivity. openChat builds a chat, and send runs an action and then
 * waits for the message list to grow. The main test sends eight texts, a face, an album picture, a
 * doodle and a voice clip, and checks the twelve stored rows in order. It then reads the
 * conversation as the receiver: ten newest messages first, a reply, then the older page. Other
 * cases cover the refusal of an empty message and the isMine mark on sent messages. png makes the
 * picture files.
 */
package selnotia.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.net.android.widget.PaintBoardLayout;

import selnotia.koudaits.R;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserMsgActivityTest {
	/**
	 * Passes the uid, name and tx_id "0" extras; SnsSteps.say opens its chats the same way.
	 */
	static UserMsgActivity openChat(String uid, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserMsgActivity.class);
		i.putExtra("uid", uid);
		i.putExtra("name", name);
		i.putExtra("tx_id", "0");
		return Robolectric.buildActivity(UserMsgActivity.class, i).setup().get();
	}

	static void send(UserMsgActivity chat, Runnable action) throws Exception {
		// A null list counts as size 0, so the first send is detected as well.
		int before = chat.messageList == null ? 0 : chat.messageList.size();
		action.run();
		// Waiting for growth as well as for sending to end makes the helper return only after the
		// new message is in the list.
		StandIn.waitFor("the message sent", () -> !chat.sending && chat.messageList != null && chat.messageList.size() > before);
	}

	@Test
	public void sendsTextEmojiImageDoodleAndVoiceAndTheOtherReadsThemPageByPage() throws Exception {
		StandInServer server = StandIn.server();
		String phoneA = Users.newPhone();
		String a = Users.register(phoneA, "阿甲", "secret1");
		String b = Users.register("阿乙");
		Application app = RuntimeEnvironment.getApplication();

		UserMsgActivity chat = openChat(a, "阿甲");
		StandIn.waitFor("the first load", () -> !chat.loadingMore);
		TextView edit = (TextView) chat.findViewById(R.id.editMsg);
		// Eight texts, 第1句 to 第8句, take rows 0 to 7; the face, picture, doodle and voice clip
		// later take rows 8 to 11.
		for (int n = 1; n <= 8; n++) {
			String text = "第" + n + "句";
			send(chat, () -> {
				edit.setText(text);
				chat.findViewById(R.id.sendMsg).performClick();
			});
		}
		// 表情: the button opens the panel, a face is sent at once.
		ViewGroup emoji = (ViewGroup) chat.findViewById(R.id.emoji_input);
		// Child 0 of emoji_input opens the panel, and child 1 is the face grid; position 2 sends
		// the face titled emoji_titles[2], as the check on row 8 expects.
		emoji.getChildAt(0).performClick();
		GridView faces = (GridView) emoji.getChildAt(1);
		send(chat, () -> faces.performItemClick(null, 2, 2));
		// 图片: picked from the album, cropped, uploaded.
		chat.findViewById(R.id.img_upload_widget).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_album).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The album returns a file URI to a 40×30 PNG, after which the activity starts a crop.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(app, "album.png"))));
		Intent crop = shadowOf(chat).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop's EXTRA_OUTPUT names the file the activity will read, so a PNG is moved there
		// before RESULT_OK is returned.
		png(app, "x").renameTo(new File(out.getPath()));
		send(chat, () -> shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent()));
		// 涂鸦: a stroke on the board, then 发送.
		chat.findViewById(R.id.paint_board_btn).performClick();
		android.app.Dialog board = ShadowDialog.getLatestDialog();
		PaintBoardLayout paint = Screen.find(board.getWindow().getDecorView(), PaintBoardLayout.class);
		// The board is laid out at 300×300, so the stroke from (10,10) to (200,200) falls inside
		// it.
		paint.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
		send(chat, () -> Screen.find(board.getWindow().getDecorView(), "发送").performClick());
		// 语音: held down while the microphone fills the file, let go to send.
		View hold = chat.findViewById(R.id.send_audio);
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Reflection reads the private recordFile field of AudioRecordLayout to find the path the
		// recorder writes.
		java.lang.reflect.Field rec = selnotia.widget.AudioRecordLayout.class.getDeclaredField("recordFile");
		rec.setAccessible(true);
		File clip = new File(((selnotia.audio.AudioRecorder) rec.get(chat.findViewById(R.id.audio_record))).filePath);
		clip.getParentFile().mkdirs();
		// Writes the AMR header "#!AMR\n" plus three bytes, so a non-empty clip exists when the
		// button is released.
		java.nio.file.Files.write(clip.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		send(chat, () -> hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0)));

		// Rows are filtered on b, the user registered last, who sent everything; their order
		// follows the sends, so row 9 is the album picture and row 10 is the doodle.
		List<JSONObject> msgs = server.store.table("msgs").stream().filter(m -> m.optString("from_uid").equals(b))
				.collect(Collectors.toList());
		assertEquals(12, msgs.size());
		assertEquals("[" + app.getResources().getStringArray(R.array.emoji_titles)[2] + "]", msgs.get(8).getString("msg"));
		assertTrue(msgs.get(9).getString("msg").matches("\\[img:\\d+\\]"));
		// Dropping every non-digit from the doodle's "[img:N]" leaves N, which must be a key in
		// the image store.
		assertTrue(server.store.images.containsKey(msgs.get(10).getString("msg").replaceAll("\\D", "")));
		assertEquals("audio", msgs.get(11).getString("xkind"));
		assertTrue(server.store.audios.containsKey(msgs.get(11).getString("xid")));

		Users.login(phoneA, "secret1");
		UserMsgListActivity list = Robolectric.buildActivity(UserMsgListActivity.class).setup().get();
		StandIn.waitFor("the conversations", () -> Screen.texts(list).contains("阿乙"));
		list.listView.performItemClick(null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(b, open.getStringExtra("uid"));
		UserMsgActivity read = Robolectric.buildActivity(UserMsgActivity.class, open).setup().get();
		StandIn.waitFor("the newest page", () -> read.messageList != null && !read.loadingMore);
		// The newest page holds 10 of the 12 messages, so it starts at 第3句 because 第1句 and 第2句 are
		// left out.
		assertEquals(10, read.messageList.size());
		assertEquals("第3句", read.messageList.getFirst().content);
		send(read, () -> { // a reply before the older page: that page still starts where the shown ones end
			((TextView) read.findViewById(R.id.editMsg)).setText("收到");
			read.findViewById(R.id.sendMsg).performClick();
		});
		// Reports the top row as visible with 11 rows in total, the 10 shown plus the reply; the
		// older page adds the two left out, giving 13 and starting at 第1句.
		read.onScroll(read.listView, 0, 5, 11);
		StandIn.waitFor("the older page", () -> read.messageList.size() == 13 && !read.loadingMore);
		assertEquals("第1句", read.messageList.getFirst().content);
	}

	@Test
	public void anEmptyMessageIsRefusedOnTheScreenAndNeverSent() throws Exception {
		StandInServer server = StandIn.server();
		String a = Users.register("收不到的");
		Users.register("手快的");
		UserMsgActivity chat = openChat(a, "收不到的");
		StandIn.waitFor("the first load", () -> !chat.loadingMore);
		// The edit box is empty, so the click must raise the toast, leave sending false and store
		// no row.
		chat.findViewById(R.id.sendMsg).performClick();
		assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(chat.sending);
		assertTrue(server.store.table("msgs").stream().noneMatch(m -> m.optString("to_uid").equals(a)));
	}

	@Test
	public void aMessageJustSentShowsAsMine() throws Exception {
		String a = Users.register("对面的");
		Users.register("自己");
		UserMsgActivity chat = openChat(a, "对面的");
		StandIn.waitFor("the first load", () -> !chat.loadingMore);
		TextView edit = (TextView) chat.findViewById(R.id.editMsg);
		for (String text : new String[] { "你好", "在吗" }) {
			send(chat, () -> {
				edit.setText(text);
				chat.findViewById(R.id.sendMsg).performClick();
			});
		}
		assertEquals("在吗", chat.messageList.getLast().content);
		// The last message must be the second text and must be marked as the current user's own.
		assertTrue(chat.messageList.getLast().isMine);
	}

	static File png(Application app, String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		// A 40×30 bitmap filled with red; the quality of 100 makes no difference to PNG, which is
		// lossless.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
