/*
 * Drives the post composer end to end under Robolectric. Each test registers a user, creates a
 * channel, opens PostedActivity and checks both the screen and the post row kept in the server's
 * store. Activities started along the way are taken with next() and built by hand, so each Intent
 * has to be fetched in the order it was started. Asynchronous loads and uploads are awaited with
 * StandIn.waitFor polling a condition. photo() writes solid JPEGs into DCIM/Camera with chosen
 * timestamps, which decide how the album groups and orders them.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import selnotia.koudaits.R;
import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.Gallery;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PostedActivityTest {
	/** 写一帖 of a channel opens the composer; too short a title or body is refused; the post is listed and opens. */
	@Test
	public void sendsAPostThatItsChannelListsAndOpens() throws Exception {
		Users.register("小郑");
		String id = Forum.createChannel("共读会", "每月共读一本书，分享读书笔记");
		// This intent opens the channel page and is reused later to reopen the same channel.
		Intent tile = new Intent(RuntimeEnvironment.getApplication(), DGCLbbsMainActivity.class).putExtra("kind_id", id)
				.putExtra("kind", "共读会").putExtra("user_num", 0).putExtra("label", 0);
		DGCLbbsMainActivity host = Robolectric.buildActivity(DGCLbbsMainActivity.class, tile).setup().get();
		// The click starts PostedActivity, and next() takes that Intent with whatever extras the
		// host set.
		host.findViewById(R.id.op_new_post).performClick();
		PostedActivity a = Robolectric.buildActivity(PostedActivity.class, next()).setup().get();
		// The composer shows the channel name it received.
		assertEquals("共读会", text(a.getWindow().getDecorView(), R.id.invite_fenx));
		((TextView) a.findViewById(R.id.posted_subject)).setText(" 书");
		((TextView) a.findViewById(R.id.posted_content)).setText("这个月读《活着》，大家一起来");
		// " 书" has two characters yet is refused, so the title check does not count the leading
		// space.
		a.findViewById(R.id.posted_send).performClick();
		assertEquals("标题长度必须大于2(含2)", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.posted_subject)).setText("本月共读");
		((TextView) a.findViewById(R.id.posted_content)).setText("读《活着》");
		// "读《活着》" has five characters, below the ten the body needs.
		a.findViewById(R.id.posted_send).performClick();
		assertEquals("内容长度必须大于10(含10)", ShadowToast.getTextOfLatestToast());
		// After both refusals the composer is still open.
		assertTrue(!a.isFinishing());

		// Forum.send returns the Intent of the post view that the composer opened after sending.
		Intent view = Forum.send(a, "本月共读", "这个月读《活着》，大家一起来");
		assertEquals(LbbsPostViewActivity.class.getName(), view.getComponent().getClassName());
		LbbsPostViewActivity post = Robolectric.buildActivity(LbbsPostViewActivity.class, view).setup().get();
		// "刚刚" is the relative time the view shows for a post made moments ago.
		StandIn.waitFor("the post", () -> Screen.texts(post).containsAll(List.of("本月共读", "小郑", "刚刚", "这个月读《活着》，大家一起来", "共读会")));
		// Reopening the channel with the same intent must list the new post by its title.
		DGCLbbsMainActivity again = Robolectric.buildActivity(DGCLbbsMainActivity.class, tile).setup().get();
		StandIn.waitFor("the channel's latest posts", () -> Screen.texts(again).contains("本月共读"));
	}

	/** Photos picked in the album (a whole day and one more), reviewed (one turned, one dropped), uploaded and posted. */
	@Test
	public void postsPhotosPickedInTheAlbum() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小黄");
		String id = Forum.createChannel("花友会", "养花种草，交流花卉养护经验");
		// One day is 86,400,000 ms. a1 and a2 fall on the same day, one second apart, and b falls
		// three days back, so the album shows two day groups.
		long day = 86400000L;
		File a1 = photo("a1.jpg", 400, 200, System.currentTimeMillis() - day);
		File a2 = photo("a2.jpg", 400, 200, System.currentTimeMillis() - day - 1000);
		File b = photo("b.jpg", 400, 200, System.currentTimeMillis() - 3 * day);
		PostedActivity a = Forum.composer(id, "花友会");
		Forum.addTile(a);
		a.popupWindow.getContentView().findViewById(R.id.posted_p_onclick1).performClick();
		AddPhotosActivity pick = Robolectric.buildActivity(AddPhotosActivity.class, next()).setup().get();
		StandIn.waitFor("the album", () -> pick.loadingLayout.getVisibility() == View.GONE && pick.listContainer.getChildCount() == 2);
		View day1 = pick.listContainer.getChildAt(0);
		View day2 = pick.listContainer.getChildAt(1);
		// Groups are ordered newest first: a1's day, then b's day.
		assertEquals(List.of(pick.formatDate(a1.lastModified()), pick.formatDate(b.lastModified())),
				List.of(text(day1, R.id.date), text(day2, R.id.date)));
		StandIn.waitFor("the thumbnails", () -> ((GridView) day1.findViewById(R.id.grid)).getChildCount() == 2);
		// The day's select-all flag picks both a1 and a2. The grid tap then adds b, giving 3 of 9.
		day1.findViewById(R.id.btn_flag).performClick();
		((GridView) day2.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.gridview_imgbtn).performClick();
		assertEquals("完成(3/9)", pick.updateButton.getText().toString());
		pick.updateButton.performClick();
		// uploadedIds maps each photo path to the id the server gave its upload.
		StandIn.waitFor("the uploads", () -> a.uploadedIds.size() == 3);

		// The grid holds one cell more than the photo count. Here that is 4 for 3 photos.
		StandIn.waitFor("the grid", () -> a.inviteGridView.getChildCount() == 4);
		// Cell 0 is a1, the photo turned below.
		a.inviteGridView.performItemClick(a.inviteGridView.getChildAt(0), 0, 0);
		ImagePageActivity page = Robolectric.buildActivity(ImagePageActivity.class, next()).setup().get();
		// right_xz_btn turns the shown photo a quarter turn. Page 1 is then unchecked, so 2 of 9
		// remain.
		page.findViewById(R.id.right_xz_btn).performClick();
		((ViewPager) page.findViewById(R.id.vp)).setCurrentItem(1);
		page.findViewById(R.id.check_btn).performClick();
		assertEquals("完成(2/9)", text(page.getWindow().getDecorView(), R.id.gallery_text));
		String before = a.uploadedIds.get(a1.getPath());
		// Finishing makes the turned photo upload again under a new id, so the test waits for a1's
		// id to change.
		page.findViewById(R.id.gallery_text).performClick();
		StandIn.waitFor("the turned photo's upload", () -> !before.equals(a.uploadedIds.get(a1.getPath())));

		Forum.send(a, "我家的月季开了", "今年的月季开得特别好，分享几张照片");
		JSONObject post = server.store.find("posts", "subject", "我家的月季开了");
		String turned = a.uploadedIds.get(a1.getPath());
		// The post keeps the turned a1 and b, in picking order. The unchecked photo is gone.
		assertEquals(List.of(turned, a.uploadedIds.get(b.getPath())), List.of(post.getJSONArray("img_ids").getString(0),
				post.getJSONArray("img_ids").getString(1)));
		assertEquals(2, post.getJSONArray("img_ids").length());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(server.store.images.get(turned)));
		// The source is 400x200. One quarter turn must leave it taller than wide.
		assertTrue(img.getWidth() + "x" + img.getHeight(), img.getHeight() > img.getWidth());
	}

	/** A photo turned once, then opened again and turned once more, is uploaded turned twice (upside down). */
	@Test
	public void turnsAPhotoAgainWhenOpenedAgain() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小石");
		String id = Forum.createChannel("观鸟会", "周末去湿地公园观鸟拍鸟");
		// Both photos fall in one day, so the album has a single group.
		photo("bird1.jpg", 400, 200, System.currentTimeMillis());
		File bird = photo("bird2.jpg", 400, 200, System.currentTimeMillis() - 1000);
		PostedActivity a = Forum.composer(id, "观鸟会");
		Forum.addTile(a);
		a.popupWindow.getContentView().findViewById(R.id.posted_p_onclick1).performClick();
		AddPhotosActivity pick = Robolectric.buildActivity(AddPhotosActivity.class, next()).setup().get();
		StandIn.waitFor("the album", () -> pick.listContainer.getChildCount() == 1);
		pick.listContainer.getChildAt(0).findViewById(R.id.btn_flag).performClick();
		pick.updateButton.performClick();
		// Two photos mean two uploads and three grid cells.
		StandIn.waitFor("the uploads", () -> a.uploadedIds.size() == 2);
		StandIn.waitFor("the grid", () -> a.inviteGridView.getChildCount() == 3);
		// The grid cell is found by the photo's position in photoList, not assumed.
		int at = a.photoList.indexOf(bird.getPath());
		// Each pass reopens the photo, turns it once, finishes and waits for a new upload id.
		for (int turn = 0; turn < 2; turn++) {
			String before = a.uploadedIds.get(bird.getPath());
			a.inviteGridView.performItemClick(a.inviteGridView.getChildAt(at), at, at);
			ImagePageActivity page = Robolectric.buildActivity(ImagePageActivity.class, next()).setup().get();
			page.findViewById(R.id.right_xz_btn).performClick();
			page.findViewById(R.id.gallery_text).performClick();
			StandIn.waitFor("the turned photo's upload", () -> !before.equals(a.uploadedIds.get(bird.getPath())));
		}
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(server.store.images.get(a.uploadedIds.get(bird.getPath()))));
		// Two quarter turns bring 400x200 back to wider than tall. A turn that started again from
		// the original would leave it tall.
		assertTrue(img.getWidth() + "x" + img.getHeight(), img.getWidth() > img.getHeight());
	}

	/** The album picks at most nine: 全选 of a day of ten takes nine, and a tenth tap is refused; the post carries all nine. */
	@Test
	public void picksAtMostNinePhotos() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小万");
		String id = Forum.createChannel("亲子乐园", "带娃去哪玩，亲子活动分享");
		for (int i = 0; i < 10; i++) {
			// Ten photos, each one second older than the last, all in one day group.
			photo("kid" + i + ".jpg", 40, 30, System.currentTimeMillis() - i * 1000L);
		}
		PostedActivity a = Forum.composer(id, "亲子乐园");
		Forum.addTile(a);
		a.popupWindow.getContentView().findViewById(R.id.posted_p_onclick1).performClick();
		AddPhotosActivity pick = Robolectric.buildActivity(AddPhotosActivity.class, next()).setup().get();
		StandIn.waitFor("the album", () -> pick.listContainer.getChildCount() == 1);
		GridView day = (GridView) pick.listContainer.getChildAt(0).findViewById(R.id.grid);
		StandIn.waitFor("the thumbnails", () -> day.getChildCount() == 10);
		// Select-all on a day of ten takes only the first nine.
		pick.listContainer.getChildAt(0).findViewById(R.id.btn_flag).performClick();
		assertEquals("完成(9/9)", pick.updateButton.getText().toString());
		// The tenth cell is index 9. Tapping it shows the limit toast instead of adding it.
		day.getChildAt(9).findViewById(R.id.gridview_imgbtn).performClick();
		assertEquals("选择已达到最大数量...", ShadowToast.getTextOfLatestToast());
		// The selection is already in the composer's imagePathMap before 完成 is tapped.
		assertEquals(9, a.imagePathMap.size());
		pick.updateButton.performClick();
		StandIn.waitFor("the uploads", () -> a.uploadedIds.size() == 9);
		Forum.send(a, "周末亲子游", "带孩子去植物园玩了一整天，拍了好多照片");
		// All nine upload ids reach the stored post.
		assertEquals(9, server.store.find("posts", "subject", "周末亲子游").getJSONArray("img_ids").length());
	}

	/** A photo taken with the camera and one chosen in the system gallery are uploaded as they come back. */
	@Test
	public void addsPhotosFromTheCameraAndTheGallery() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小蓝");
		String id = Forum.createChannel("宠物之家", "晒晒家里的猫猫狗狗和养宠经验");
		Gallery.install();
		PostedActivity a = Forum.composer(id, "宠物之家");
		Forum.addTile(a);
		// posted_c_onclick is the camera entry. It starts a capture for a result with an output
		// file.
		a.popupWindow.getContentView().findViewById(R.id.posted_c_onclick).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the EXTRA_OUTPUT path before the result comes back, as a camera
		// app would do.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo("shot.jpg", 300, 200, System.currentTimeMillis()).renameTo(shot);
		// The result data is null, so the composer must use the output path it chose itself.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		StandIn.waitFor("the camera photo's upload", () -> a.uploadedIds.containsKey(shot.getPath()));

		// Gallery.path is the file the content URI ending in 7 is expected to resolve to. The
		// upload is recorded under that path.
		Gallery.path = photo("cat.jpg", 200, 300, System.currentTimeMillis()).getPath();
		Forum.addTile(a);
		// posted_p_onclick2 opens the system picker, unlike posted_p_onclick1, which opens the
		// in-app album.
		a.popupWindow.getContentView().findViewById(R.id.posted_p_onclick2).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		StandIn.waitFor("the gallery photo's upload", () -> a.uploadedIds.containsKey(Gallery.path));

		Forum.send(a, "我家的猫", "新来的小猫，大家帮忙起个名字");
		JSONObject post = server.store.find("posts", "subject", "我家的猫");
		// join(",") quotes each JSON string, so the quotes are stripped. Ids must appear camera
		// first, then gallery.
		assertEquals(a.uploadedIds.get(shot.getPath()) + "," + a.uploadedIds.get(Gallery.path), post.getJSONArray("img_ids").join(",").replace("\"", ""));
	}

	/** Opened with no channel, the composer takes one from the channel picker and a place from the place search. */
	@Test
	public void choosesTheChannelAndThePlace() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小何");
		String first = Forum.createChannel("爬山队", "周末一起爬山，交流登山路线");
		Forum.createChannel("美食群", "分享东莞的好吃的和做菜心得");
		// Built with no intent, so the composer starts with no channel.
		PostedActivity a = Robolectric.buildActivity(PostedActivity.class).setup().get();
		a.findViewById(R.id.posted_pindao).performClick();
		SelectPinDaoActivity pick = Robolectric.buildActivity(SelectPinDaoActivity.class, next()).setup().get();
		StandIn.waitFor("the channels", () -> pick.pinDaoListView.getChildCount() >= 2);
		// The picker must not list the 最新帖子 entry.
		assertFalse(Screen.texts(pick.pinDaoListView).toString(), Screen.texts(pick.pinDaoListView).contains("最新帖子"));
		// Before a row is tapped, the composer already shows 美食群, the second channel created.
		assertEquals("美食群", text(a.getWindow().getDecorView(), R.id.invite_fenx));
		Screen.clickRow(pick.pinDaoListView, "爬山队");
		// Tapping a row in the picker updates the composer's channel label.
		assertEquals("爬山队", text(a.getWindow().getDecorView(), R.id.invite_fenx));

		a.findViewById(R.id.posted_loc_add).performClick();
		SelectAddressActivity place = Robolectric.buildActivity(SelectAddressActivity.class, next()).setup().get();
		StandIn.waitFor("the places", () -> place.addressList.getChildCount() > 0);
		// The list starts with the 所在位置 heading, followed by the five places the search returned.
		assertEquals(List.of("所在位置", "可园", "运河东一路", "东莞图书馆", "东莞市体育中心", "旗峰公园"), Screen.texts(place));
		Screen.clickRow(place.addressList, "可园");
		assertEquals("可园", text(a.getWindow().getDecorView(), R.id.posted_loc_addr));
		Forum.send(a, "可园赏花", "周末去可园看花，顺便吃了附近的烧鹅");
		JSONObject post = server.store.find("posts", "subject", "可园赏花");
		// The stored post carries the picked channel's id and the chosen place as addr.
		assertEquals(List.of(first, "可园"), List.of(post.getString("kind_id"), post.getString("addr")));
	}

	/** The emoji panel puts [fNNN] at the cursor, the body draws it as a picture, and the post carries the tag. */
	@Test
	public void insertsEmojiAtTheCursor() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小钟");
		String id = Forum.createChannel("钓友会", "一起去水库钓鱼，交流钓鱼技巧");
		PostedActivity a = Forum.composer(id, "钓友会");
		EditText body = (EditText) a.findViewById(R.id.posted_content);
		body.setText("今天钓了三条大鱼");
		// The cursor sits after the four characters 今天钓了.
		body.setSelection(4);
		a.findViewById(R.id.posted_kj).performClick();
		ViewGroup emoji = (ViewGroup) a.findViewById(R.id.posted_bq);
		// The first child of the emoji bar opens the panel, which is its second child.
		emoji.getChildAt(0).performClick();
		GridView panel = (GridView) emoji.getChildAt(1);
		StandIn.waitFor("the emoji panel", () -> panel.getChildCount() > 2);
		// Position 2 inserts [f002]: the tag holds the position padded to three digits, placed at
		// the cursor.
		panel.performItemClick(panel.getChildAt(2), 2, 2);
		assertEquals("今天钓了[f002]三条大鱼", body.getText().toString());
		// Exactly one ImageSpan draws the tag as a picture in the body.
		assertEquals(1, body.getText().getSpans(0, body.length(), ImageSpan.class).length);

		Forum.send(a, "钓鱼收获", body.getText().toString());
		// The server stores the raw tag text, not the picture.
		assertEquals("今天钓了[f002]三条大鱼", server.store.find("posts", "subject", "钓鱼收获").getString("content"));
	}

	/** A clip held and let go is uploaded and attached; deleted, it goes; the post carries the next one, which plays. */
	@Test
	public void recordsDeletesAndPlaysAVoiceClip() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小罗");
		String id = Forum.createChannel("唱歌群", "喜欢唱歌的朋友一起约K歌");
		PostedActivity a = Forum.composer(id, "唱歌群");
		// posted_kj opens the extra tools, and posted_hb opens voice recording.
		a.findViewById(R.id.posted_kj).performClick();
		a.findViewById(R.id.posted_hb).performClick();
		Forum.record(a);
		a.findViewById(R.id.del).performClick();
		// Deleting resets audioId to "0" and hides the play area.
		assertEquals(List.of("0", View.GONE), List.of(a.audioId, a.audioPlayArea.getVisibility()));
		a.findViewById(R.id.posted_hb).performClick();
		Forum.record(a);
		String clip = a.audioId;
		// The post is sent with the second clip and its view is opened.
		LbbsPostViewActivity post = Robolectric.buildActivity(LbbsPostViewActivity.class, Forum.send(a, "新歌练习", "录了一段新学的歌，大家听听")).setup().get();
		JSONObject row = server.store.find("posts", "subject", "新歌练习");
		assertEquals(clip, row.getString("audio_id"));
		// The stored clip has an id and a positive length.
		assertTrue(row.getLong("audio_len") > 0);

		// Gives Robolectric's media player a duration equal to the stored length and no
		// preparation delay, so the clip can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(row.optInt("audio_len"), 0));
		// Waits until the post view has built the player and it reports a length.
		StandIn.waitFor("the clip in the post", () -> post.findViewById(R.id.play_audio) != null
				&& ((selnotia.widget.AudioPlayLayout) post.findViewById(R.id.play_audio)).getAudioLen() > 0);
		selnotia.widget.AudioPlayLayout player = (selnotia.widget.AudioPlayLayout) post.findViewById(R.id.play_audio);
		player.findViewById(R.id.voice_play).performClick();
		StandIn.waitFor("the clip playing", player::isMediaPlaying);
	}

	/** 匿名发表 on: the post is stored as anonymous and shown without its author; a second tap turns it off again. */
	@Test
	public void postsAnonymously() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("小孙");
		String id = Forum.createChannel("树洞", "说说心里话，可以匿名发表");
		PostedActivity a = Forum.composer(id, "树洞");
		// Three taps turn anonymous mode on, off, then on again. The off state is checked in
		// between.
		a.findViewById(R.id.invite_nm_btn).performClick();
		a.findViewById(R.id.invite_nm_btn).performClick();
		assertTrue(!a.anonymous);
		a.findViewById(R.id.invite_nm_btn).performClick();
		LbbsPostViewActivity post = Robolectric.buildActivity(LbbsPostViewActivity.class, Forum.send(a, "最近压力好大", "工作和家里的事情都让人喘不过气")).setup().get();
		// nm is the server's anonymous flag on the stored post.
		assertTrue(server.store.find("posts", "subject", "最近压力好大").getBoolean("nm"));
		StandIn.waitFor("the post", () -> Screen.texts(post).contains("刚刚"));
		// The post view shows 匿名 in place of the author's name.
		assertEquals("匿名", text(post.getWindow().getDecorView(), R.id.name));
	}

	/**
	 * Each call removes the next started activity from the application's queue, so calls must
	 * follow start order.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Reads the text of the TextView with the given id under root.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A camera photo in DCIM, w x h, taken at the given time. */
	static File photo(String name, int w, int h, long time) throws Exception {
		// The photo goes in DCIM/Camera, the folder the album reads.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A solid green image, so only its size and time matter to the tests.
		bmp.eraseColor(Color.GREEN);
		try (FileOutputStream o = new FileOutputStream(f)) {
			// Saved as a JPEG at quality 90.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The modified time decides the album's day group and its order.
		f.setLastModified(time);
		return f;
	}
}
