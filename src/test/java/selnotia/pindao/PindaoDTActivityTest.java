/*
 * Opens HuashuoViewMenuActivity on its 首页 tab after a channel has been created, then checks the
 * hosted PindaoDTActivity. It must have two sections in order, with the created channel as the
 * first cell of the second section's grid. A click on that cell must start DGCLbbsMainActivity
 * with the channel's id as kind_id.
 */
package selnotia.pindao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.HuashuoViewMenuActivity;
import selnotia.koudaits.R;
import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class PindaoDTActivityTest {
	/** 首页 of the menu host: my channels by section (functions, talk channels); a talk channel's cell opens it. */
	@Test
	public void showsMyChannelsBySection() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Users.register("阿诚");
		String id = Forum.createChannel("美食探店", "发现本地好吃的小店，分享探店心得");
		HuashuoViewMenuActivity host = Robolectric.buildActivity(HuashuoViewMenuActivity.class,
				new Intent(app, HuashuoViewMenuActivity.class).putExtra("tab_id", "首页")).setup().get();
		// activityManager is a private field, so it is read by reflection, and setAccessible must
		// come before get or an IllegalAccessException is thrown.
		Field manager = HuashuoViewMenuActivity.class.getDeclaredField("activityManager");
		manager.setAccessible(true);
		PindaoDTActivity dt = (PindaoDTActivity) ((LocalActivityManager) manager.get(host)).getCurrentActivity();
		StandIn.waitFor("the sections", () -> dt.sections.size() == 2);
		assertEquals("常用功能", dt.sections.get(0).title);
		assertEquals("话说频道", dt.sections.get(1).title);

		// Position 1 is the second section, 话说频道, and drawing it yields a row whose dt_gridview
		// holds that section's channels.
		View section = dt.adapter.getView(1, null, dt.listView);
		GridView cells = section.findViewById(R.id.dt_gridview);
		assertEquals("美食探店", ((TextView) cells.getAdapter().getView(0, null, cells).findViewById(R.id.title)).getText().toString());
		// performItemClick with a null view at position 0 fires the grid's item listener for the
		// first cell, as a tap would.
		cells.performItemClick(null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(DGCLbbsMainActivity.class.getName(), open.getComponent().getClassName());
		// kind_id must equal the id that Forum.createChannel returned, which ties the opened
		// screen to the created channel.
		assertEquals(id, open.getStringExtra("kind_id"));
	}
}
