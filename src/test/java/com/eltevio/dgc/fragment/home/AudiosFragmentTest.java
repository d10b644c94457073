/*
 * Checks the 语音 home tab. After one plain post and one voice post are seeded in a channel, the
 * tab's list must show only the voice post, and tapping it must start the post viewer with extras
 * that mark it as an audio page. The tab is reached through PostsTabFragmentTest.tab, which waits
 * for the server's tabs before it switches.
 */
package com.eltevio.dgc.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.entity.AudioInfo;

import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class AudiosFragmentTest {
	/** 语音 lists the posts with a voice clip; a tap opens the post as a voice post. */
	@Test
	public void voicePostsOpenAsVoicePosts() throws Exception {
		Users.register("阿明");
		String id = Forum.createChannel("粤菜食堂", "发现本地好吃的小店，分享探店心得");
		Forum.post(id, "粤菜食堂", "东城的糖水铺", "老字号的双皮奶，推荐大家去试试");
		String voice = Forum.postVoice(id, "粤菜食堂", "听我讲烧鹅", "录了一段烧鹅店老板的介绍");

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = PostsTabFragmentTest.tab(a, "语音");
		// The list fills asynchronously from the server, so the test waits for the voice row
		// before it asserts that the plain post is absent.
		StandIn.waitFor("the voice posts", () -> Screen.find(list, "听我讲烧鹅") != null);
		assertEquals(null, Screen.find(list, "东城的糖水铺"));
		Screen.click(list, "听我讲烧鹅");
		// Screen.click starts the activity on the shadow application, so the started intent is
		// taken from there.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsPostViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(voice, open.getStringExtra("post_id"));
		assertEquals("audio_page", open.getStringExtra("page"));
		// The serialized AudioInfo extra must carry the same post id as the post_id extra.
		assertEquals(voice, ((AudioInfo) open.getSerializableExtra("audioInfo")).getPost_id());
	}
}
