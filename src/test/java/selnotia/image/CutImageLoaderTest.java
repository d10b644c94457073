/*
 * Exercises CutImageLoader against images uploaded through HttpAsyncClient, the way a picked photo
 * is sent. A load returns the loader's defaultBitmap at once and later hands a result to the
 * callback. That result is an 80x60 bitmap for a stored 300x200 image, or defaultBitmap when the
 * id is unknown or the server can't be reached. The third test shows that a failed fetch is not
 * remembered: a later call on the same loader fetches the image.
 */
package selnotia.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;
import selnotia.store.PrefStore;
import selnotia.testing.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CutImageLoaderTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void uploadedImageComesBackAtTheSizeAsked() throws Exception {
		StandInServer server = StandIn.server();
		JSONObject answer = upload();
		assertTrue(answer.getBoolean("ret"));
		String imgId = answer.getString("img_id");
		assertTrue(server.store.images.containsKey(imgId));

		AtomicReference<Bitmap> loaded = new AtomicReference<>();
		CutImageLoader loader = new CutImageLoader(app, 80, 60);
		Bitmap first = loader.loadImage(imgId, loaded::set);
		// The synchronous return value is the placeholder; the scaled bitmap only arrives through
		// the callback.
		assertEquals(loader.defaultBitmap, first);
		StandIn.waitFor("the image", () -> loaded.get() != null);
		assertEquals(80, loaded.get().getWidth());
		assertEquals(60, loaded.get().getHeight());
	}

	@Test
	public void imageTheServerDoesNotHoldGivesTheDefault() throws Exception {
		StandIn.server();
		AtomicReference<Bitmap> loaded = new AtomicReference<>();
		CutImageLoader loader = new CutImageLoader(app, 80, 60);
		// No upload precedes this call, so the server holds no image for the id.
		loader.loadImage("987654", loaded::set);
		StandIn.waitFor("the answer", () -> loaded.get() != null);
		assertSame(loader.defaultBitmap, loaded.get());
	}

	@Test
	public void imageMissedWhileTheServerWasAwayLoadsOnTheNextAsk() throws Exception {
		StandIn.server();
		String imgId = upload().getString("img_id");

		// the server can't be reached for a moment: the placeholder comes back
		int closedPort;
		// Binding port 0 and then closing the socket yields a local port where nothing is
		// listening, so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// pointAt's return value is kept so the test can point back at the working host
		// afterwards.
		String host = StandIn.pointAt("127.0.0.1:" + closedPort);
		CutImageLoader loader = new CutImageLoader(app, 80, 60);
		AtomicReference<Bitmap> missed = new AtomicReference<>();
		loader.loadImage(imgId, missed::set);
		StandIn.waitFor("the failed load", () -> missed.get() != null);
		assertSame(loader.defaultBitmap, missed.get());

		// back again: the same loader fetches the real image
		StandIn.pointAt(host);
		AtomicReference<Bitmap> loaded = new AtomicReference<>();
		loader.loadImage(imgId, loaded::set);
		StandIn.waitFor("the image", () -> loaded.get() != null);
		assertEquals(80, loaded.get().getWidth());
	}

	/** A 300x200 photo uploaded as ImageUploadLayout sends a picked photo; the server's answer. */
	JSONObject upload() throws Exception {
		File photo = new File(app.getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		// The PNG is sent under the name upload.jpg with uid 0 and img_fmt jpg; the answer JSON
		// carries ret and img_id.
		new HttpAsyncClient(new PrefStore(app)).uploadFile(new ServicePathManager(app).buildUrl(R.string.comm_up_img_url),
				"upload.jpg", photo, answer::set, "uid", "0", "img_fmt", "jpg");
		StandIn.waitFor("the upload", () -> answer.get() != null);
		return answer.get();
	}
}
