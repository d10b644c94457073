/*
 * Robolectric tests for HuashuoSettingActivity and the update flow it starts. open() starts the
 * server and builds a fresh activity, and the field app is the application the helpers write files
 * and read state through. The tests clear the cache folders one at a time, check that the
 * network-image switch is stored, follow an update from the offer dialog through
 * UpdateDownloadService to the installer and its notification, cancel with no download held, and
 * open the protocol, share and about screens.
 */
package selnotia.koudaits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnotia.audio.AudioFileCache;
import selnotia.basic.MoreInfoActivity;
import selnotia.basic.UserRegistShareAppActivity;
import selnotia.global.UpdateDownloadService;
import selnotia.image.BitmapCache;
import selnotia.log.FileHelper;
import selnotia.testing.StandIn;
import selnotia.testing.Users;

@RunWith(RobolectricTestRunner.class)
public class HuashuoSettingActivityTest {
	/**
	 * The Robolectric application of the current test, used for file paths, the started-activity
	 * queue and system services.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	HuashuoSettingActivity open() throws Exception {
		StandIn.server();
		return Robolectric.buildActivity(HuashuoSettingActivity.class).setup().get();
	}

	/**
	 * Writes a three-byte file into the named folder under FileHelper's path, so the test can
	 * check whether a clear removed it.
	 */
	File cached(String dir) throws Exception {
		File f = new File(FileHelper.getSubPathOf(app, dir), "cached.bin");
		Files.write(f.toPath(), new byte[] {1, 2, 3});
		return f;
	}

	/**
	 * Resets the toasts first so the wait below cannot match a toast left from an earlier clear,
	 * then confirms the dialog that the row opens.
	 */
	void confirm(HuashuoSettingActivity a, int row) throws Exception {
		ShadowToast.reset();
		a.findViewById(row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor("the cache cleared", () -> "清除缓存成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clearsTheImageThenTheVoiceCache() throws Exception {
		File image = cached("img_tx_100");
		File voice = cached(AudioFileCache.NET_DIR);
		HuashuoSettingActivity a = open();

		confirm(a, R.id.clear_img_cache);
		assertFalse(image.exists());
		// The voice file must survive the image clear, which shows that the two rows clear
		// different folders.
		assertTrue(voice.exists());

		confirm(a, R.id.clear_audio_cache);
		assertFalse(voice.exists());
	}

	@Test
	public void networkImageSwitchIsKept() throws Exception {
		HuashuoSettingActivity a = open();
		CheckBox box = (CheckBox) a.findViewById(R.id.phone_down_img_checkbox);
		boolean before = box.isChecked();
		box.performClick();
		// A new BitmapCache reads the stored setting, so the click must have written the new value
		// and not only changed the box.
		assertEquals(!before, new BitmapCache(app).isNetworkImgEnabled());
		// A second activity from open() must show the changed value when it starts.
		assertEquals(!before, ((CheckBox) open().findViewById(R.id.phone_down_img_checkbox)).isChecked());
	}

	@Test
	public void updatesToTheNewestVersionWithItsProgressNotification() throws Exception {
		Users.register("阿新");
		NotifyCenter center = new NotifyCenter(app);
		// The user status is loaded before the screen opens; the screen then shows the app_news
		// marker.
		center.requestUserStatus();
		StandIn.waitFor("the status", () -> NotifyCenter.getUserStatus(app) != null);
		HuashuoSettingActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.app_news).getVisibility());

		a.findViewById(R.id.check_update_area).performClick();
		StandIn.waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The confirm only asks to start the service; the test takes that Intent and runs the
		// service itself below.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateDownloadService.class.getName(), start.getComponent().getClassName());

		// Marks external storage as mounted, since the download is then read from the external
		// storage folder.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Creates the service and hands it the Intent with flags 0 and start id 1.
		Robolectric.buildService(UpdateDownloadService.class, start).create().startCommand(0, 1);
		// Each check takes the next started activity off the queue, so it passes only when an
		// ACTION_VIEW Intent, the installer, has been started.
		StandIn.waitFor("the installer", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		// The downloaded file's name comes from the service Intent's apk extra; its bytes must
		// equal the koudaits_21.apk test resource.
		File apk = new File(android.os.Environment.getExternalStorageDirectory(), "selnotia/down_apk/" + start.getStringExtra("apk"));
		assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/standin/koudaits_21.apk").toURI()).toPath()),
				Files.readAllBytes(apk.toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification is posted under the id R.id.img, and its ticker must start
		// with 安装 once the download is done.
		Notification n = shadowOf(nm).getNotification(R.id.img);
		assertTrue(String.valueOf(n.tickerText), n.tickerText.toString().startsWith("安装"));
	}

	/** Tapping the progress notification's cancel after the service was restarted, with no download held, says it is cancelled. */
	@Test
	public void cancelsFromTheNotificationWhenNoDownloadIsHeld() {
		// The stop extra reaches a newly created service that holds no download.
		Intent stop = new Intent(app, UpdateDownloadService.class).putExtra("stop", true);
		Robolectric.buildService(UpdateDownloadService.class, stop).create().startCommand(0, 1);
		assertEquals("已经取消下载更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTheProtocolSharesTheAppAndOpensAbout() throws Exception {
		HuashuoSettingActivity a = open();
		a.findViewById(R.id.user_protocol_tips).performClick();
		android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(R.id.body)).getChildAt(0);
		// The protocol page opens in a WebView dialog; the expected URL is built from the port
		// StandIn.server() reports.
		assertEquals("http://127.0.0.1:" + StandIn.server().port() + "/huashuo_user_protocol", shadowOf(page).getLastLoadedUrl());

		a.findViewById(R.id.share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(UserRegistShareAppActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("share_app", false));
		UserRegistShareAppActivity sharing = Robolectric.buildActivity(UserRegistShareAppActivity.class, share).setup().get();
		sharing.findViewById(R.id.share_btn).performClick();
		// Chooses the first item in the share dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		StandIn.waitFor("the share done", sharing::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.more_info_area).performClick();
		assertEquals(MoreInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
