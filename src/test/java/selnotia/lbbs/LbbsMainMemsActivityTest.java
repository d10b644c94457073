package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoActivity;
import selnotia.pindao.PindaoActivityTest;
import selnotia.testing.Forum;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class LbbsMainMemsActivityTest {
	/** 粉丝: the creator (主) and the fans; the creator finds a user and makes him a manager (管), then undoes it. */
	@Test
	public void showsFansAndSetsAndRemovesAManager() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Users.register("版主候选阿飞");
		Users.register("园长");
		PindaoActivity mine = Robolectric.buildActivity(PindaoActivity.class).setup().get();
		StandIn.waitFor("my channels", () -> !PindaoActivityTest.tiles(mine).isEmpty());
		String id = Forum.createChannel("多肉花园", "多肉植物养护经验分享和品种交流");
		DGCLbbsMainActivity host = LbbsMainCardListActivityTest.open(id, "多肉花园");
		host.findViewById(R.id.op_fans).performClick();
		LbbsMainMemsActivity mems = (LbbsMainMemsActivity) host.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the fans", () -> mems.memberList != null && mems.memberList.size() == 1);
		assertEquals(List.of("园长"), LbbsPostViewActivityTest.names(mems.managerList));
		assertEquals(View.VISIBLE, mems.addManagerView.getVisibility());

		mems.addManagerView.performClick();
		LbbsMainMemSetManagerActivity set = Robolectric.buildActivity(LbbsMainMemSetManagerActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		((TextView) set.findViewById(R.id.key)).setText("版主候选阿飞");
		set.findViewById(R.id.search_btn).performClick();
		StandIn.waitFor("the user", () -> set.items != null && set.items.size() == 1);
		set.showOperationDialog(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor("the manager set", () -> shadowOf(set).getResultIntent() != null);
		mems.onActivityResult(100, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		StandIn.waitFor("the new manager", () -> mems.managerList != null && mems.managerList.size() == 2);
		assertEquals(List.of("园长", "版主候选阿飞"), LbbsPostViewActivityTest.names(mems.managerList));
		assertEquals(2, mems.managerList.get(1).pm);

		mems.managerGridView.getOnItemLongClickListener().onItemLongClick(mems.managerGridView, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor("the manager removed", () -> mems.managerList != null && mems.managerList.size() == 1);
	}
}
