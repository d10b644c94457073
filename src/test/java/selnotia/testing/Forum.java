package selnotia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.almefen.ui.PostedActivity;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.pindao.PindaoHuashuoCreatorActivity;

/** Test support: channels and posts made as a user makes them, through the creator and the composer. */
public final class Forum {
	private Forum() {
	}

	/** Creates a talk channel on the creator screen (icon from the album, name, description); returns its id. */
	public static String createChannel(String name, String desc) throws Exception {
		PindaoHuashuoCreatorActivity a = creator();
		((TextView) a.findViewById(R.id.name)).setText(name);
		((TextView) a.findViewById(R.id.desc)).setText(desc);
		a.findViewById(R.id.create).performClick();
		StandIn.waitFor("the new channel", a::isFinishing);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (!home.getComponent().getClassName().equals(LbbsMainCardListActivity.class.getName())) {
			throw new AssertionError("the new channel did not open: " + home);
		}
		return home.getStringExtra("kind_id");
	}

	/** The creator screen, as the channels menu opens it, with an icon picked from the album and uploaded. */
	public static PindaoHuashuoCreatorActivity creator() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PindaoHuashuoCreatorActivity a = Robolectric.buildActivity(PindaoHuashuoCreatorActivity.class).setup().get();
		a.findViewById(R.id.logo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(app, "album.png", 60))));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(app, "crop.png", 200).renameTo(new File(out.getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		StandIn.waitFor("the icon upload", () -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Writes a post in a channel on the composer, opened as the channel's 写一帖 tab opens it; returns its id. */
	public static String post(String kindId, String kind, String subject, String content) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostedActivity.class).putExtra("kind", kind)
				.putExtra("kind_id", kindId).putExtra("label", 0).putExtra("pindao", "");
		PostedActivity a = Robolectric.buildActivity(PostedActivity.class, intent).setup().get();
		((TextView) a.findViewById(R.id.posted_subject)).setText(subject);
		((TextView) a.findViewById(R.id.posted_content)).setText(content);
		a.findViewById(R.id.posted_send).performClick();
		StandIn.waitFor("the post", a::isFinishing);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("post_id");
	}

	static File png(Application app, String name, int size) throws Exception {
		File f = new File(app.getCacheDir(), name);
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}
}
