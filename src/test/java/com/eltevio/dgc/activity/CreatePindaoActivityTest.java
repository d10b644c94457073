/*
 * Creates a channel through CreatePindaoActivity from start to end. The logo click opens a dialog
 * whose album choice starts a picker. The picked picture goes to a crop activity, and the cropped
 * file is uploaded before the form is filled and sent. The test answers each started activity
 * itself, in that order. It then checks the channel stored on the server and the card list screen
 * that opens on the new channel's id.
 */
package com.eltevio.dgc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.testing.Gallery;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CreatePindaoActivityTest {
	/** Icon from the album (cropped and uploaded), name, description and a status flag make a channel, which opens. */
	@Test
	public void createsAChannelAndOpensIt() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register("阿伟");
		CreatePindaoActivity a = Robolectric.buildActivity(CreatePindaoActivity.class).setup().get();
		a.findViewById(R.id.logo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_album).performClick();
		// The album picker is the first activity started for a result, and answering it makes the
		// activity start the crop.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Gallery.picture("album.png"))));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The crop's result is read from the file named in EXTRA_OUTPUT, so the test moves a
		// picture there before reporting success.
		Gallery.picture("crop.png").renameTo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload keeps a dialog showing, and its closing marks the icon as uploaded.
		StandIn.waitFor("the icon upload", () -> !ShadowDialog.getLatestDialog().isShowing());
		((TextView) a.findViewById(R.id.name)).setText("风光摄影社");
		((TextView) a.findViewById(R.id.desc)).setText("分享本地拍摄地点和摄影作品的频道");
		((CheckBox) a.findViewById(R.id.nm_status)).setChecked(true);
		a.findViewById(R.id.create).performClick();
		// The activity finishes once the channel is made, so isFinishing is the signal to read the
		// store.
		StandIn.waitFor("the new channel", a::isFinishing);

		JSONObject made = server.store.find("channels", "title", "风光摄影社");
		assertEquals(uid, made.getString("creator"));
		// The checked nm_status box is stored as k_status 1.
		assertEquals(1, made.getInt("k_status"));
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LbbsMainCardListActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(made.getString("id"), home.getStringExtra("kind_id"));
	}
}
