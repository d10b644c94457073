package com.eltevio.dgc.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.almefen.ui.PostedActivity;
import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.adapter.FragmentTabAdapter;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.testing.Forum;
import selnotia.testing.Gallery;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PostsTabFragmentTest {
	/** 最新回复 lists every post (liked and unliked from a row); 图片 the picture posts; 活动 the flagged; a channel's tab its own. */
	@Test
	public void latestPicturesActivitiesAndAChannelsTab() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		String uid = Users.register("阿明");
		String id = Forum.createChannel("莞邑美食圈", "发现本地好吃的小店，分享探店心得");
		Forum.post(id, "莞邑美食圈", "东城的糖水铺", "老字号的双皮奶，推荐大家去试试");
		String photo = Forum.postPhoto(id, "莞邑美食圈", "虎门的烧鹅", "皮脆肉嫩，每天下午四点出炉");
		String fair = Forum.post(id, "莞邑美食圈", "周末美食节", "市民广场百家小吃，周六周日全天");
		// The 活动 assertions below depend on flag 128 being set on this stored post row; the row is
		// changed in the server's store directly, before the app starts.
		server.store.find("posts", "post_id", fair).put("flag", 128);
		// A post in channel 801 gives the 房产频道 tab its content, and tab waits for that channel's
		// tab before any switch.
		Forum.post("801", "房产频道", "南城新盘开售", "地铁口的小区，下周开盘");

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView latest = tab(a, "最新回复");
		StandIn.waitFor("the latest posts", () -> subjects(latest).size() >= 4);
		// The latest tab lists the posts of both channels newest first, the reverse of the order
		// in which they were posted above.
		assertEquals("[南城新盘开售, 周末美食节, 虎门的烧鹅, 东城的糖水铺]", subjects(latest).subList(0, 4).toString());
		// Headers come before the first post row, so both the child view and the item position are
		// offset by the header count.
		View row = latest.getChildAt(latest.getHeaderViewsCount());
		String first = ((PostsSimpleInfo) latest.getItemAtPosition(latest.getHeaderViewsCount())).getPost_id();
		TextView likes = row.findViewById(R.id.hot_item_good);
		HomeHotFragmentTest.more(row, app).findViewById(R.id.hot_more_pop_zan_ll).performClick();
		// The like label reads 赞1 after a like and goes back to 赞0 after a second tap on the same
		// entry.
		StandIn.waitFor("the like", () -> "赞1".contentEquals(likes.getText()));
		assertNotNull(HomeHotFragmentTest.praise(server, first, uid));
		HomeHotFragmentTest.more(row, app).findViewById(R.id.hot_more_pop_zan_ll).performClick();
		StandIn.waitFor("the unlike", () -> "赞0".contentEquals(likes.getText()));
		assertNull(HomeHotFragmentTest.praise(server, first, uid));

		ListView pictures = tab(a, "图片");
		StandIn.waitFor("the picture posts", () -> subjects(pictures).size() > 0);
		assertEquals("虎门的烧鹅", subjects(pictures).get(0));
		assertFalse(subjects(pictures).contains("东城的糖水铺"));
		View picture = pictures.getChildAt(pictures.getHeaderViewsCount());
		// performItemClick takes the adapter position, which counts the headers, not the index
		// within subjects.
		pictures.performItemClick(picture, pictures.getHeaderViewsCount(), 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(photo, open.getStringExtra("post_id"));

		ListView activities = tab(a, "活动");
		StandIn.waitFor("the activities", () -> subjects(activities).size() > 0);
		assertEquals("周末美食节", subjects(activities).get(0));
		assertFalse(subjects(activities).contains("虎门的烧鹅"));
		ListView channel = tab(a, "房产频道");
		StandIn.waitFor("the channel's posts", () -> subjects(channel).size() > 0);
		assertEquals("南城新盘开售", subjects(channel).get(0));
		assertFalse(subjects(channel).contains("周末美食节"));
	}

	/** A picture post with two photos shows them side by side in 图片. */
	@Test
	public void aPicturePostWithTwoPhotosShowsBoth() throws Exception {
		StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		Users.register("阿强");
		String id = Forum.createChannel("虎门烧鹅圈", "各家烧鹅的照片和点评");
		Gallery.install();
		PostedActivity composer = Forum.composer(id, "虎门烧鹅圈");
		for (int i = 1; i <= 2; i++) {
			Forum.addTile(composer);
			// Each pass opens the tile popup and picks the entry that starts the camera; the
			// camera intent names its output file through EXTRA_OUTPUT.
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.posted_c_onclick).performClick();
			Intent camera = shadowOf(composer).getNextStartedActivityForResult().intent;
			File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// The test writes a 200 by 200 PNG to that path itself before it reports the camera
			// result, so the parent directory is created first.
			shot.getParentFile().mkdirs();
			Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			try (FileOutputStream o = new FileOutputStream(shot)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			// Returning RESULT_OK with the camera intent makes the composer take the file and
			// upload it.
			shadowOf(composer).receiveResult(camera, Activity.RESULT_OK, null);
			// n copies i because the lambda needs an effectively final value; the wait ends when
			// the composer holds that many uploaded ids, so the second photo is taken only after
			// the first upload.
			int n = i;
			StandIn.waitFor("the photo's upload", () -> composer.uploadedIds.size() == n);
		}
		Forum.send(composer, "两家烧鹅", "虎门和厚街的，各拍了一张");

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView pictures = tab(a, "图片");
		StandIn.waitFor("the picture post", () -> subjects(pictures).contains("两家烧鹅"));
		// This takes the list's rows to be on screen without scrolling, so the child index equals
		// the header count plus the subject's index.
		View row = pictures.getChildAt(pictures.getHeaderViewsCount() + subjects(pictures).indexOf("两家烧鹅"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.posts_item_simple_two_pic).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.posts_item_simple_one_pic).getVisibility());
	}

	/**
	 * Walks every adapter position and keeps only PostsSimpleInfo items, so header and footer
	 * positions never add entries.
	 */
	static List<String> subjects(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof PostsSimpleInfo) {
				out.add(((PostsSimpleInfo) list.getItemAtPosition(i)).getSubject());
			}
		}
		return out;
	}

	/** Taps a home tab, once the tabs are the server's; returns its page's list. */
	static ListView tab(MainActivity a, String name) throws Exception {
		// 房产频道 appears in the tab strip once the tabs are the ones loaded from the server; a click
		// before then could land on a tab set that lacks the channel.
		StandIn.waitFor("the channel tabs", () -> Screen.find(a.findViewById(R.id.scrolling_tabs), "房产频道") != null);
		Screen.click(a.findViewById(R.id.scrolling_tabs), name);
		ViewPager pages = a.findViewById(R.id.viewpager);
		// The page fragment's view exists only after the pager creates it, so the test waits
		// before reading it.
		StandIn.waitFor(name, () -> ((FragmentTabAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView() != null);
		View page = ((FragmentTabAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
		// The 热点 page holds its posts in x_list_view, and every other tab uses
		// posts_collection_lv.
		return page.findViewById(name.equals("热点") ? R.id.x_list_view : R.id.posts_collection_lv);
	}
}
