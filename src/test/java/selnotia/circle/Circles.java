package selnotia.circle;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import selnotia.basic.UserHomeActivity;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

/** Test support for the circle screens: the steps users take before the job under test, through the app. */
final class Circles {
	static final String PWD = "secret1";

	private Circles() {
	}

	/** Signs the app in as an account registered earlier, on the login screen. */
	static void signIn(String phone) throws Exception {
		UserHomeActivity.logout(new PrefStore(RuntimeEnvironment.getApplication()));
		Users.login(phone, PWD);
	}

	/** Creates a circle on the creator screen and returns its id. */
	static String create(String name, String desc) throws Exception {
		CircleCreatorActivity a = Robolectric.buildActivity(CircleCreatorActivity.class).setup().get();
		((TextView) a.findViewById(R.id.name)).setText(name);
		((TextView) a.findViewById(R.id.desc)).setText(desc);
		a.findViewById(R.id.new_circle).performClick();
		StandIn.waitFor("the new circle", a::isFinishing);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next.getStringExtra("cid");
	}

	/**
	 * A new account (ownerName) creates a circle; the account of memberPhone asks to join it and, if approved, the owner
	 * takes it in as a plain member. The app ends signed in as the owner; returns the circle's id.
	 */
	static String withMember(String memberPhone, String ownerName, String name, String desc, boolean approved) throws Exception {
		String owner = Users.newPhone();
		Users.register(owner, ownerName, PWD);
		String cid = create(name, desc);
		signIn(memberPhone);
		requestJoin(name);
		signIn(owner);
		if (approved) {
			approve(cid, false);
		}
		return cid;
	}

	/** Asks to join the circle named so, finding it by its name on the circle list. */
	static void requestJoin(String name) throws Exception {
		CircleListActivity a = Robolectric.buildActivity(CircleListActivity.class).setup().get();
		((TextView) a.findViewById(R.id.key)).setText(name);
		a.findViewById(R.id.search_btn).performClick();
		StandIn.waitFor("the search", () -> !a.loading && a.adapter != null);
		((ListView) a.findViewById(R.id.list)).performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor("the join request", () -> a.joinResult != null);
	}

	/** Takes in the first join request on the circle's review tab, as a plain member or as a manager. */
	static void approve(String cid, boolean asManager) throws Exception {
		Intent intent = new Intent().putExtra("cid", cid).putExtra("flag", 0);
		CircleCheckUserActivity a = Robolectric.buildActivity(CircleCheckUserActivity.class, intent).setup().get();
		StandIn.waitFor("the requests", () -> a.memberAdapter != null);
		((ListView) a.findViewById(R.id.list)).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(asManager ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor("the approval", () -> a.checkResult != null);
	}
}
