/*
 * Tests the quick post screen, which open builds straight from an intent carrying the channel's
 * kind_id and kind extras. The main test builds a body step by step: text, an emoji from the
 * panel, an album picture through the pick-then-crop result chain, a doodle from the paint board
 * dialog, and a voice clip recorded by holding a button. It then checks the post the server
 * stored. The other tests cover inserting an emoji at the cursor, keeping or dropping the draft
 * when leaving, and refusing input that is too short. png writes small solid PNG files that stand
 * for the picked and cropped pictures.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.net.android.widget.PaintBoardLayout;

import selnotia.audio.AudioRecorder;
import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import selnotia.widget.AudioRecordLayout;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsNewPostActivityTest {
	/** The quick post screen takes text, an emoji, an album picture, a doodle and a voice clip, and posts them. */
	@Test
	public void postsTextEmojiPictureDoodleAndVoice() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小马");
		String id = Forum.createChannel("手工坊", "做手工的朋友一起交流作品");
		LbbsNewPostActivity a = open(id, "手工坊");
		((EditText) a.findViewById(R.id.subject)).setText("编了个小篮子");
		EditText text = (EditText) a.findViewById(R.id.text);
		text.setText("用藤条编的");
		// Puts the cursor at the end so the emoji is appended after the text; the final content
		// assertion depends on this order.
		text.setSelection(text.length());
		ViewGroup emoji = (ViewGroup) a.findViewById(R.id.emoji_input);
		// The first child toggles the panel and the second child is the emoji GridView. The test
		// waits for more than three children because item 3 has to exist before it can be clicked.
		emoji.getChildAt(0).performClick();
		GridView panel = (GridView) emoji.getChildAt(1);
		StandIn.waitFor("the emoji panel", () -> panel.getChildCount() > 3);
		// Picks emoji index 3. The title at the same index of R.array.emoji_titles, in square
		// brackets, is what the content must contain.
		panel.performItemClick(panel.getChildAt(3), 3, 3);

		a.findViewById(R.id.img_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_album).performClick();
		// The album pick is answered with a file Uri, and the screen then asks for a crop. A
		// second PNG is moved to the crop's EXTRA_OUTPUT path before the crop is answered, so the
		// screen finds a cropped file there.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("basket.png"))));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		png("crop.png").renameTo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// An [img: tag appears in the text once the cropped picture has been handled.
		StandIn.waitFor("the picture", () -> text.getText().toString().contains("[img:"));

		a.findViewById(R.id.paint_board_btn).performClick();
		Dialog board = ShadowDialog.getLatestDialog();
		PaintBoardLayout paint = Screen.find(board.getWindow().getDecorView(), PaintBoardLayout.class);
		// The board is laid out at 300 by 300 so the touches land inside it. A down at 10,10
		// followed by an up at 200,200 draws one stroke.
		paint.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
		Screen.click(board.getWindow().getDecorView(), "发送");
		// Splitting on the tag opener gives three parts once two tags exist, the album picture and
		// the doodle: for example "a[img:x] [img:y]" splits into "a", "x] " and "y]".
		StandIn.waitFor("the doodle", () -> text.getText().toString().split("\\[img:").length == 3);

		View hold = a.findViewById(R.id.send_audio);
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The recorder's output file is a private field of AudioRecordLayout. It is read by
		// reflection so that a small file with an AMR header can be written where the recording is
		// expected.
		java.lang.reflect.Field rec = AudioRecordLayout.class.getDeclaredField("recordFile");
		rec.setAccessible(true);
		File clip = new File(((AudioRecorder) rec.get(a.findViewById(R.id.audio_record))).filePath);
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		// The pause separates the press from the release; the wait below checks that the recorded
		// length is above zero.
		Thread.sleep(300);
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		StandIn.waitFor("the clip", () -> a.audioRecord.getAudioLen() > 0);
		String clipId = a.audioRecord.getAudioId();

		a.findViewById(R.id.new_post_btn).performClick();
		StandIn.waitFor("the post", a::isFinishing);
		JSONObject post = server.store.find("posts", "subject", "编了个小篮子");
		// The two img_ids are read in order, first the album picture and then the doodle, matching
		// their order in the body.
		String[] imgs = {post.getJSONArray("img_ids").getString(0), post.getJSONArray("img_ids").getString(1)};
		// Expected layout: the text, then the bracketed emoji title, a space, the first tag, two
		// spaces, the second tag and a trailing space. This is the spacing the screen inserts.
		assertEquals("用藤条编的[" + a.getResources().getStringArray(R.array.emoji_titles)[3] + "] [img:" + imgs[0] + "]  [img:" + imgs[1] + "] ",
				post.getString("content"));
		assertTrue(server.store.images.containsKey(imgs[1]));
		assertEquals(clipId, post.getString("audio_id"));
		assertTrue(server.store.audios.containsKey(clipId));
		// After posting, the screen starts the post view for the new post's post_id.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(post.getString("post_id"), view.getStringExtra("post_id"));
	}

	/** An emoji picked with the cursor inside the text goes in there, and the cursor stays just after it. */
	@Test
	public void putsTheEmojiAtTheCursor() throws Exception {
		Users.register("小羊");
		String id = Forum.createChannel("品茗小筑", "喝茶聊天，交流泡茶心得");
		LbbsNewPostActivity a = open(id, "品茗小筑");
		EditText text = (EditText) a.findViewById(R.id.text);
		text.setText("好茶");
		// Places the cursor between the two characters.
		text.setSelection(1);
		ViewGroup emoji = (ViewGroup) a.findViewById(R.id.emoji_input);
		emoji.getChildAt(0).performClick();
		GridView panel = (GridView) emoji.getChildAt(1);
		StandIn.waitFor("the emoji panel", () -> panel.getChildCount() > 3);
		panel.performItemClick(panel.getChildAt(3), 3, 3);
		String face = "[" + a.getResources().getStringArray(R.array.emoji_titles)[3] + "]";
		assertEquals("好" + face + "茶", text.getText().toString());
		// The cursor ends right after the inserted face, at 1 plus the face's length.
		assertEquals(1 + face.length(), text.getSelectionStart());
	}

	/** Leaving with something written asks first: 保存 keeps the draft for the next time the screen opens, 离开 drops it. */
	@Test
	public void keepsTheDraftWhenLeaving() throws Exception {
		Users.register("小牛");
		String id = Forum.createChannel("周边游", "分享东莞周边好玩的地方");
		LbbsNewPostActivity a = open(id, "周边游");
		((EditText) a.findViewById(R.id.subject)).setText("周末去哪玩");
		((EditText) a.findViewById(R.id.text)).setText("有没有推荐的地方");
		// Back is pressed while both fields are filled, which brings up the leave question.
		a.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(Screen.texts(ask.getWindow().getDecorView()).contains("确定离开吗？"));
		// Confirming finishes the screen; a fresh screen on the same channel then shows both
		// fields restored.
		ask.findViewById(R.id.btn_ok).performClick();
		assertTrue(a.isFinishing());

		LbbsNewPostActivity again = open(id, "周边游");
		assertEquals("周末去哪玩", ((EditText) again.findViewById(R.id.subject)).getText().toString());
		assertEquals("有没有推荐的地方", ((EditText) again.findViewById(R.id.text)).getText().toString());
		again.onBackPressed();
		// Cancel leaves without saving the draft, so the next screen on this channel opens with
		// both fields empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		LbbsNewPostActivity fresh = open(id, "周边游");
		assertEquals("", ((EditText) fresh.findViewById(R.id.subject)).getText().toString());
		assertEquals("", ((EditText) fresh.findViewById(R.id.text)).getText().toString());
	}

	/** A subject under two characters, or a body under two without a voice clip, is refused with its reason. */
	@Test
	public void refusesTooShortInput() throws Exception {
		Users.register("小杨");
		String id = Forum.createChannel("跳蚤市场", "闲置物品转让和交换，便宜出");
		LbbsNewPostActivity a = open(id, "跳蚤市场");
		((EditText) a.findViewById(R.id.subject)).setText("卖");
		((EditText) a.findViewById(R.id.text)).setText("九成新的自行车");
		// A one-character subject is refused, with the format error shown in a dialog.
		a.findViewById(R.id.new_post_btn).performClick();
		assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("话题格式错误"));
		((EditText) a.findViewById(R.id.subject)).setText("卖自行车");
		((EditText) a.findViewById(R.id.text)).setText(" 车 ");
		// The body is one character with a space on each side, and it is refused as empty, so the
		// spaces do not count toward its length.
		a.findViewById(R.id.new_post_btn).performClick();
		assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("话题内容不能为空"));
		// A refusal leaves the screen open.
		assertTrue(!a.isFinishing());
	}

	/**
	 * Builds the quick post screen through setup, with the channel's id and name as extras.
	 */
	static LbbsNewPostActivity open(String kindId, String kind) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsNewPostActivity.class).putExtra("kind_id", kindId).putExtra("kind", kind);
		return Robolectric.buildActivity(LbbsNewPostActivity.class, it).setup().get();
	}

	/**
	 * Writes a 60 by 40 solid yellow PNG into the cache dir and returns the file; calling it again
	 * with the same name overwrites the file.
	 */
	static File png(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.YELLOW);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
