/*
 * Drives UserHomeActivity, the personal center, for a freshly registered user in each test. The
 * tests cover logging out back to the device's identity, an avatar upload through album pick and
 * crop, and binding and unbinding a shop through UserBindShopActivity. They also cover refusing a
 * shop bound to another account, editing the card through MyCardActivity, and the screens its
 * links start. openHome fills the shared server and uid fields that each test then checks against
 * server.store. Screens that return results are built from the recorded intent, and their result
 * is fed back with receiveResult.
 */
package selnotia.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.circle.CircleListActivity;
import selnotia.circle.MyCardActivity;
import selnotia.koudaits.R;
import selnotia.post.MoreInfoWebViewActivity;
import selnotia.sns.UserCsHistoryActivity;
import selnotia.store.PrefStore;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {
	/**
	 * Set by openHome, so each test must call it before reading this or uid.
	 */
	StandInServer server;
	String uid;

	/**
	 * Starts the server, registers a user and waits until the name appears on screen, which shows
	 * the profile has loaded.
	 */
	UserHomeActivity openHome(String name) throws Exception {
		server = StandIn.server();
		uid = Users.register(name);
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		StandIn.waitFor("the profile", () -> Screen.texts(home).contains(name));
		return home;
	}

	/**
	 * Writes a 60 by 60 RGB PNG so the picked photo and the crop output are real decodable images;
	 * the folders are created first because the crop output's folder may not exist yet.
	 */
	static void writeImage(File f) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	@Test
	public void logsOutAndTheNextScreenIsTheDevicesAgain() throws Exception {
		UserHomeActivity home = openHome("阿兰");
		PrefStore prefs = new PrefStore(home);
		// The device's udid is read before logout so it can be compared after the next screen
		// starts.
		String device = prefs.getValue(home.getString(R.string.device_tmp_user_udid));
		home.findViewById(R.id.op).performClick();
		// btn_ok in the confirm dialog carries out the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertNull(prefs.getValue("login_phone"));
		assertNull(prefs.getValue("session_id"));

		UserHomeActivity again = Robolectric.buildActivity(UserHomeActivity.class).setup().get();
		// A new home screen after logout must restore the device udid as ibg_udid before its new
		// session arrives.
		assertEquals(device, prefs.getValue("ibg_udid"));
		StandIn.waitFor("the device's session", () -> prefs.getValue("session_id") != null);
		assertEquals(device, server.store.sessions.get(prefs.getValue("session_id")));
		// The logged-out user's name must no longer be shown.
		assertFalse(Screen.texts(again).toString(), Screen.texts(again).contains("阿兰"));
	}

	@Test
	public void uploadsAnAvatar() throws Exception {
		UserHomeActivity home = openHome("阿芳");
		home.findViewById(R.id.touxiang).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_album).performClick();

		// Choosing the album starts a pick for result; its intent is needed to hand the photo
		// back.
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		writeImage(photo);
		// The photo comes back as a file URI, after which the screen starts a crop for result.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		// The image is written where EXTRA_OUTPUT points, as a crop would, before the crop result
		// is returned with no data.
		writeImage(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);

		JSONObject user = server.store.user(uid);
		// user is the server's live record, so polling sees img_id change from "0" once the upload
		// lands.
		StandIn.waitFor("the new avatar", () -> !"0".equals(user.optString("img_id")));
		// The new img_id must name an image the server actually stored.
		assertTrue(server.store.images.containsKey(user.getString("img_id")));
		// The profile reload then caches the same id in the preferences under user-img-id.
		StandIn.waitFor("the profile reloaded", () -> user.optString("img_id").equals(new PrefStore(home).getValue("user-img-id")));
	}

	@Test
	public void bindsAndUnbindsAShop() throws Exception {
		UserHomeActivity home = openHome("阿强");
		TextView bindText = (TextView) home.findViewById(R.id.bind_shop_text);
		home.findViewById(R.id.bind_shop).performClick();
		IntentForResult bind = shadowOf(home).getNextStartedActivityForResult();
		UserBindShopActivity binder = Robolectric.buildActivity(UserBindShopActivity.class, bind.intent).setup().get();
		((TextView) binder.findViewById(R.id.input)).setText("2");
		binder.findViewById(R.id.save_btn).performClick();
		// The binder finishes only after the server accepts the binding.
		StandIn.waitFor("the binding", binder::isFinishing);
		// The binder's own result code and intent are handed back as the home screen would receive
		// them.
		shadowOf(home).receiveResult(bind.intent, shadowOf(binder).getResultCode(), shadowOf(binder).getResultIntent());

		// The label switches to the unbind wording once the bound shop is loaded.
		StandIn.waitFor("the shop shown", () -> bindText.getText().toString().equals("解绑我的商铺"));
		assertEquals("2", server.store.user(uid).getString("shop_id"));

		// A second click unbinds directly, with no screen in between; the label switches back and
		// shop_id is removed on the server.
		home.findViewById(R.id.bind_shop).performClick();
		StandIn.waitFor("the unbinding", () -> bindText.getText().toString().equals("绑定我的商铺"));
		assertFalse(server.store.user(uid).has("shop_id"));
	}

	@Test
	public void refusesAShopBoundToAnotherAccount() throws Exception {
		openHome("先绑");
		// Shop 3 is marked as bound by writing straight into the first user's server record.
		server.store.user(uid).put("shop_id", "3");
		Users.register("后绑");
		UserBindShopActivity binder = Robolectric.buildActivity(UserBindShopActivity.class).setup().get();
		((TextView) binder.findViewById(R.id.input)).setText("3");
		// Toasts are cleared so the wait below sees only the refusal from this click.
		ShadowToast.reset();
		binder.findViewById(R.id.save_btn).performClick();
		StandIn.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("绑定失败！原因：该商铺已被其他帐号绑定", ShadowToast.getTextOfLatestToast());
		// A refused binding keeps the binder open.
		assertFalse(binder.isFinishing());
	}

	@Test
	public void editsTheCardThenShowsIt() throws Exception {
		UserHomeActivity home = openHome("阿伟");
		home.findViewById(R.id.user_card_label).performClick();
		IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
		MyCardActivity editor = Robolectric.buildActivity(MyCardActivity.class, edit.intent).setup().get();
		// ids and typed are paired by index, six fields each.
		int[] ids = {R.id.name, R.id.phone, R.id.qq, R.id.email, R.id.home_addr, R.id.desc};
		String[] typed = {"阿伟", "13800001111", "123456", "wei@example.com", "东莞", "做木工的"};
		for (int i = 0; i < ids.length; i++) {
			((TextView) editor.findViewById(ids[i])).setText(typed[i]);
		}
		editor.findViewById(R.id.save_mycard).performClick();
		StandIn.waitFor("the card saved", editor::isFinishing);
		shadowOf(home).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Returning from the card editor must not open the avatar upload dialog.
		assertNull(ShadowDialog.getLatestDialog()); // no avatar upload after the card

		// The server's cards row for this uid holds the saved description.
		assertEquals("做木工的", server.store.find("cards", "uid", uid).getString("desc"));
		// The card is cached in the preferences as JSON under mycard_info: followed by the uid.
		StandIn.waitFor("the card cached", () -> new PrefStore(home).getValue("mycard_info:" + uid) != null);
		assertEquals("做木工的", new JSONObject(new PrefStore(home).getValue("mycard_info:" + uid)).getString("desc"));
		// Once the card exists, the label opens MyCardActivity to view it, carrying the uid extra.
		home.findViewById(R.id.user_card_label).performClick();
		Intent viewer = shadowOf(home).getNextStartedActivity();
		assertEquals(MyCardActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(uid, viewer.getStringExtra("uid"));
	}

	@Test
	public void opensItsLinks() throws Exception {
		UserHomeActivity home = openHome("阿珍");
		home.findViewById(R.id.my_shop).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreInfoWebViewActivity.class.getName(), page.getComponent().getClassName());
		// The link URL is built from the server's port and the myintro_myinfo_url path, passed
		// inside the data bundle.
		assertEquals("http://127.0.0.1:" + server.port() + "/myintro_myinfo_url", page.getBundleExtra("data").getString("load_url"));

		home.findViewById(R.id.my_circles).performClick();
		assertEquals(CircleListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.my_cs_history).performClick();
		assertEquals(UserCsHistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.my_recvaddr).performClick();
		// The address list is the one link started for result.
		assertEquals(UserAddrListActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
