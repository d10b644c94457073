package selnotia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.almefen.ui.PostedActivity;

import selnotia.audio.AudioRecorder;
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
		return send(composer(kindId, kind), subject, content).getStringExtra("post_id");
	}

	/** The same with a photo (200 x 200) taken with the composer's camera and uploaded. */
	public static String postPhoto(String kindId, String kind, String subject, String content) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Gallery.install();
		PostedActivity a = composer(kindId, kind);
		addTile(a);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.posted_c_onclick).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Files.copy(png(app, "shot.png", 200).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		StandIn.waitFor("the photo's upload", () -> !a.uploadedIds.isEmpty());
		return send(a, subject, content).getStringExtra("post_id");
	}

	/** The same with a voice clip recorded on the composer (held down while the microphone fills the file) and uploaded. */
	public static String postVoice(String kindId, String kind, String subject, String content) throws Exception {
		PostedActivity a = composer(kindId, kind);
		record(a);
		return send(a, subject, content).getStringExtra("post_id");
	}

	/** The composer, opened as a channel's 写一帖 tab opens it. */
	public static PostedActivity composer(String kindId, String kind) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostedActivity.class).putExtra("kind", kind)
				.putExtra("kind_id", kindId).putExtra("label", 0).putExtra("pindao", "");
		return Robolectric.buildActivity(PostedActivity.class, intent).setup().get();
	}

	/** Types the title and body and sends; returns the post view the composer opens. */
	public static Intent send(PostedActivity a, String subject, String content) throws Exception {
		((TextView) a.findViewById(R.id.posted_subject)).setText(subject);
		((TextView) a.findViewById(R.id.posted_content)).setText(content);
		a.findViewById(R.id.posted_send).performClick();
		StandIn.waitFor("the post", a::isFinishing);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the photo grid's last tile, the + that opens the photo popup. */
	public static void addTile(PostedActivity a) throws Exception {
		GridView grid = a.findViewById(R.id.invite_gridview);
		StandIn.waitFor("the photo grid", () -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getChildCount() - 1, 0);
	}

	/** Holds the record button while the microphone fills the file, then lets go: the clip is uploaded and attached. */
	public static void record(PostedActivity a) throws Exception {
		View record = a.findViewById(R.id.posted_yy), hold = record.findViewById(R.id.send_audio);
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Field recorder = record.getClass().getDeclaredField("recorder");
		recorder.setAccessible(true);
		File clip = new File(((AudioRecorder) recorder.get(record)).filePath);
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		Thread.sleep(300);
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
		StandIn.waitFor("the clip's upload", () -> a.findViewById(R.id.audio_play_area).getVisibility() == View.VISIBLE);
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
