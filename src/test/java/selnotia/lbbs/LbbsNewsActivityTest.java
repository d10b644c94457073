/*
 * Tests the followed-channel news list, with one channel holding two posts from today. Adapter row
 * 1 must carry that channel's id and a count of 2, and the screen must show the name with the
 * count and the latest subject. Clicks go through the ListView, so positions are shifted by its
 * header count. The first adapter row starts the follow page and the channel row starts the
 * channel's card list. StandIn.server is called first so the server is running before users and
 * channels are created.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.pindao.PindaoJiaHuashuoActivity;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class LbbsNewsActivityTest {
	/** 频道动态: each followed channel with today's post count and latest subject; a row opens it, the first row the follow page. */
	@Test
	public void showsTodaysNewsOfTheFollowedChannels() throws Exception {
		StandIn.server();
		Users.register("阿梅");
		String pd = Forum.createChannel("骑行群", "周末骑行活动，环松山湖一圈");
		Forum.post(pd, "骑行群", "周六骑行", "周六早上八点松山湖北门集合");
		Forum.post(pd, "骑行群", "单车保养", "链条多久上一次油比较好？");

		LbbsNewsActivity a = Robolectric.buildActivity(LbbsNewsActivity.class).setup().get();
		// Loading is done once the adapter exists and loadingInProgress is false.
		StandIn.waitFor("the news", () -> a.adapter != null && !a.loadingInProgress);
		// Item 0 is the row that opens the follow page, so the channel is item 1.
		LbbsNewsActivity.NewsItem news = (LbbsNewsActivity.NewsItem) a.adapter.getItem(1);
		assertEquals(pd, news.id);
		assertEquals(2, news.count);
		List<String> texts = Screen.texts(a);
		assertTrue(texts.toString(), texts.contains("骑行群( 2 )") && texts.contains("单车保养"));

		// Clears the intents started so far, so the next recorded intent is the one from this
		// click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// ListView positions count header views first, so adding getHeaderViewsCount targets
		// adapter item 1, the channel.
		a.listView.performItemClick(null, a.listView.getHeaderViewsCount() + 1, 0);
		Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsMainCardListActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(pd, card.getStringExtra("kind_id"));
		a.listView.performItemClick(null, a.listView.getHeaderViewsCount(), 0);
		Intent jia = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PindaoJiaHuashuoActivity.class.getName(), jia.getComponent().getClassName());
	}
}
