package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoActivity;
import selnotia.pindao.PindaoActivityTest;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsMainCardListActivityTest {
	/** The channel's tile opens its home: name, description, counts, latest posts, feeds and visitors. */
	@Test
	public void showsTheChannelsHome() throws Exception {
		Users.register("阿强");
		String id = Forum.createChannel("钓鱼俱乐部", "喜欢钓鱼的朋友一起交流钓点和技巧");
		Forum.post(id, "钓鱼俱乐部", "东江哪里好钓鱼", "最近想去东江边钓鱼，有推荐的钓点吗？");
		DGCLbbsMainActivity host = open(id, "钓鱼俱乐部");
		LbbsMainCardListActivity home = (LbbsMainCardListActivity) host.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the home", () -> home.posts != null && home.posts.size() == 1);
		List<String> texts = Screen.texts(host);
		assertTrue(texts.toString(), texts.containsAll(List.of("钓鱼俱乐部", "喜欢钓鱼的朋友一起交流钓点和技巧", "东江哪里好钓鱼",
				"阿强 发表了话题：东江哪里好钓鱼", "阿强 创建了频道：钓鱼俱乐部", "阿强")));
		assertEquals("1", ((android.widget.TextView) home.findViewById(R.id.total_num)).getText().toString());
	}

	/** 加入 on the channel's home adds it to my channels and its fans; 已加入 leaves it again. */
	@Test
	public void joinsAndLeavesTheChannel() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("老陈");
		String id = Forum.createChannel("茶友会", "品茶论道，交流各地好茶和泡茶心得");
		String uid = Users.register("小吴");
		PindaoActivity mine = Robolectric.buildActivity(PindaoActivity.class).setup().get();
		StandIn.waitFor("my channels", () -> !PindaoActivityTest.tiles(mine).isEmpty());
		DGCLbbsMainActivity host = open(id, "茶友会");
		LbbsMainCardListActivity home = (LbbsMainCardListActivity) host.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the home", () -> home.bbsInfo != null && home.bbsInfo.has("plist"));
		home.findViewById(R.id.join).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.joined).getVisibility());
		StandIn.waitFor("my channels with it", () -> PindaoActivityTest.tiles(mine).contains("茶友会"));
		StandIn.waitFor("a new fan", () -> fans(server, id).has(uid));

		home.findViewById(R.id.joined).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.join).getVisibility());
		StandIn.waitFor("my channels without it", () -> !PindaoActivityTest.tiles(mine).contains("茶友会"));
		StandIn.waitFor("a fan less", () -> !fans(server, id).has(uid));
	}

	static JSONObject fans(StandInServer server, String id) {
		return server.store.find("channels", "id", id).optJSONObject("fans");
	}

	/** The channel screen as a tile in my channels opens it (PindaoInfoParser.createIntent). */
	static DGCLbbsMainActivity open(String id, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DGCLbbsMainActivity.class).putExtra("kind_id", id)
				.putExtra("kind", name).putExtra("user_num", 0).putExtra("label", 0);
		return Robolectric.buildActivity(DGCLbbsMainActivity.class, i).setup().get();
	}
}
