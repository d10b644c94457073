/*
 * Drives the 频道 tab of DGCViewActivity under Robolectric. A newly registered user adds channel 802
 * from the first tab of DGCPindaoJiaActivity and adds another channel through
 * DGCPindaoSearchActivity, and the tab's list must then show both titles. A second account then
 * posts in 802, and after the first user logs back in, that channel's row must show a new-post
 * count. The helpers titles and rowText read the activity's list data and a row freshly drawn by
 * its adapter, so the checks see what the screen would show.
 */
package selnotia.pindao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.DGCViewActivity;
import selnotia.koudaits.R;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class PindaoDGCActivityTest {
	/**
	 * The 频道 tab of the home: channels added from the tabs of "+" and from its search show in the list, with the
	 * number of new posts of others.
	 */
	@Test
	public void addsByTabAndSearchAndShowsNews() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String phone = Users.newPhone();
		Users.register(phone, "阿杰", "secret1");
		DGCViewActivity host = Robolectric.buildActivity(DGCViewActivity.class,
				new Intent(app, DGCViewActivity.class).putExtra("tab_id", "频道")).setup().get();
		// The hosted screen comes from the host's LocalActivityManager, and the cast on the next
		// line relies on this condition having held.
		StandIn.waitFor("the channels tab", () -> host.getLocalActivityManager().getCurrentActivity() instanceof PindaoDGCActivity);
		PindaoDGCActivity list = (PindaoDGCActivity) host.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the list", () -> list.pindaoItems != null);

		list.titleLayout.findViewById(R.id.inner_op_btn).performClick();
		// The title button's click only records an Intent, so the add screen exists in the test
		// only once it is built from shadowOf(app).getNextStartedActivity().
		DGCPindaoJiaActivity jia = Robolectric.buildActivity(DGCPindaoJiaActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		StandIn.waitFor("the tabs", () -> jia.tabs != null && jia.tabs.size() == 3);
		DGCPindaoJiaActivity.PindaoTab tj = jia.tabs.get(0);
		assertEquals("推荐频道", tj.id);
		PindaoItem wedding = tj.pindaoList.stream().filter(i -> i.info.id.equals("802")).findFirst().get();
		// A new adapter over the first tab's list draws the row for 802, so its focus_area can be
		// clicked without a real, scrolled list.
		DGCPindaoJiaActivity.PindaoJiaAdapter rows = jia.new PindaoJiaAdapter(jia, tj.pindaoList, jia.followStore);
		rows.getView(tj.pindaoList.indexOf(wedding), null, new ListView(jia)).findViewById(R.id.focus_area).performClick();
		// Leaving the add screen comes before the check on list, which looks for 婚嫁频道 among its
		// titles.
		jia.onBackPressed();
		StandIn.waitFor("the added channel", () -> titles(list).contains("婚嫁频道"));

		jia.titleLayout.findViewById(R.id.inner_op_btn).performClick();
		DGCPindaoSearchActivity search = Robolectric.buildActivity(DGCPindaoSearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		search.keyView.setText("亲子");
		search.searchButton.performClick();
		StandIn.waitFor("the search", () -> search.items != null && !search.isLoading);
		// Row 0 of the result is clicked, so the check below assumes the first hit for 亲子 is 亲子频道.
		search.adapter.getView(0, null, search.listView).findViewById(R.id.focus_area).performClick();
		StandIn.waitFor("the found channel", () -> titles(list).contains("亲子频道"));

		// The post is made between registering 阿豪 and logging back in with the first phone, so it
		// comes from a different account than the one whose list is checked.
		Users.register("阿豪");
		Forum.post("802", "婚嫁频道", "婚纱照去哪拍", "想拍一组外景婚纱照，大家有推荐的影楼吗？");
		Users.login(phone, "secret1");
		// rowText joins the title and num texts with a space, so a row whose title shows X and
		// whose num shows 1新贴 reads "X 1新贴", and the contains check matches it.
		StandIn.waitFor("the news", () -> rowText(list, "802").contains("1新贴"));
	}

	/**
	 * Collects the title of every entry in pindaoItems, in list order, from the activity's data
	 * rather than from drawn rows.
	 */
	static List<String> titles(PindaoDGCActivity list) {
		List<String> out = new ArrayList<>();
		for (PindaoInfo2 p : list.pindaoItems) {
			out.add(p.title);
		}
		return out;
	}

	/** The texts of a channel's row as the list's adapter draws it. */
	static String rowText(PindaoDGCActivity list, String id) {
		ListView lv = list.listView;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are matched on the id of the adapter's item, and each item is cast to
			// PindaoInfo2, so the list's adapter must hold that type.
			if (((PindaoInfo2) lv.getAdapter().getItem(i)).id.equals(id)) {
				// A null convertView asks the adapter to draw a new row, so the texts are what it
				// would draw now.
				View row = lv.getAdapter().getView(i, null, lv);
				return ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.num)).getText();
			}
		}
		// For an id that is not in the adapter, the empty string makes the caller's contains check
		// false instead of throwing.
		return "";
	}
}
