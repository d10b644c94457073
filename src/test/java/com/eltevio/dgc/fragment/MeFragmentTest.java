/*
 * Tests MeFragment, the 我 page inside MainActivity, reached by the me_btn_ll tab. The first test
 * signs in with a known phone and checks the account texts and the screens the rows open. It then
 * checks that log out clears the saved phone. The second test shows the signed-out page and its
 * login button. The third takes a camera photo into the avatar. It writes the picture where the
 * fragment expects it and waits for the server to store a new img_id.
 */
package com.eltevio.dgc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.activity.PersonalPageActivity;
import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.basic.UserLoginActivity;
import selnotia.koudaits.HuashuoSettingActivity;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.testing.Screen;
import selnotia.testing.Gallery;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
	/** 我: the account from the server, rows opening their screens, settings, and log out. */
	@Test
	public void showsAccountOpensRowsAndLogsOut() throws Exception {
		String phone = Users.newPhone();
		// Registering with a known phone lets the page be checked for "帐号:" followed by that
		// phone.
		String uid = Users.register(phone, "阿明", "secret1");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.me_btn_ll).performClick();
		// HasBridge turning "true" shows the community info came back, and the account texts are
		// read after it.
		StandIn.waitFor("the community info", () -> "true".equals(AppPreferences.getInstance().getHasBridge()));
		assertTrue(Screen.texts(a).containsAll(java.util.Arrays.asList("阿明", "UID:" + uid, "帐号:" + phone)));

		a.findViewById(R.id.me_personal_btn).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PersonalPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(uid, next.getStringExtra("user_id"));
		a.findViewById(R.id.me_set_btn).performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HuashuoSettingActivity.class.getName(), next.getComponent().getClassName());
		// The settings screen is opened with user_start set to true.
		assertTrue(next.getBooleanExtra("user_start", false));

		a.findViewById(R.id.user_home_logout_btn).performClick();
		StandIn.waitFor("the signed-out page", () -> Screen.texts(a).contains(a.getString(R.string.dgc_user_home_please_login)));
		// Logging out removes login_phone from the PrefStore.
		assertNull(new PrefStore(a).getValue("login_phone"));
	}

	/** Signed out, the page says so and its button opens the login screen. */
	@Test
	public void signedOutAsksToLogIn() throws Exception {
		StandIn.server();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.me_btn_ll).performClick();
		assertTrue(Screen.texts(a).contains(a.getString(R.string.dgc_user_home_unlogin_title)));
		// The signed-out page's login text is clicked wherever it sits in the pager.
		Screen.click(a.findViewById(R.id.main_view_pager), a.getString(R.string.dgc_user_home_please_login));
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The avatar: a photo taken with the camera is uploaded and becomes the account's picture. */
	@Test
	public void avatarFromCameraUploaded() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register("阿明");
		Gallery.install();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.me_btn_ll).performClick();
		a.findViewById(R.id.touxiang).performClick();
		// The choice dialog's content holds a ListView as its first child, and its item 0 is 拍照.
		ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("拍照", choices.getItemAtPosition(0));
		choices.performItemClick(null, 0, 0);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position.
		// MeFragment is at position 2.
		MeFragment me = (MeFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":2");
		// The camera result is read from PHOTO_DIR under the fragment's cameraFileName. The test
		// writes a 200 by 200 red JPEG there before reporting success.
		File photo = new File(MeFragment.PHOTO_DIR, me.cameraFileName);
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// img_id stays "0" until the upload gives the account a picture.
		StandIn.waitFor("the new avatar", () -> !"0".equals(server.store.user(uid).optString("img_id")));
		assertEquals(server.store.user(uid).getString("img_id"), AppPreferences.getInstance().getUserImgId());
	}
}
