/*
 * Checks PindaoMemsActivity for a channel whose only member is its creator. Once the creator shows
 * as a fan on the server, the members adapter must hold one VisitorItem with his name and the
 * creator flag. A click on it must start LbbsUserHomeActivity for his uid.
 */
package selnotia.pindao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PindaoMemsActivityTest {
	/** 频道道友: the channel's members (its creator, who follows it in his synced list); one opens his home. */
	@Test
	public void listsAChannelsMembers() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		String uid = Users.register("阿彬");
		PindaoActivity home = Robolectric.buildActivity(PindaoActivity.class).setup().get();
		StandIn.waitFor("the grid", () -> home.grids.size() > 0);
		String id = Forum.createChannel("户外登山", "周末一起爬山徒步，分享户外路线");
		// The members screen is opened only after the fan entry is stored, so the creator should
		// be in the list it loads.
		StandIn.waitFor("its fan", () -> server.store.find("channels", "id", id).optJSONObject("fans").has(uid));

		PindaoMemsActivity mems = Robolectric.buildActivity(PindaoMemsActivity.class,
				new Intent(app, PindaoMemsActivity.class).putExtra("id", id).putExtra("kind", "huashuo_pd")).setup().get();
		StandIn.waitFor("the members", () -> mems.adapter != null);
		ListAdapter rows = mems.adapter;
		assertEquals(1, rows.getCount());
		VisitorItem creator = (VisitorItem) rows.getItem(0);
		assertEquals("阿彬", creator.name);
		assertTrue(creator.creator);
		// onItemClick is called directly with a null view, passing position 1 and id 0 for the
		// single member row.
		mems.onItemClick(mems.listView, null, 1, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(LbbsUserHomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(uid, open.getStringExtra("uid"));
	}
}
