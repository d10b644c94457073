/*
 * Drives ImageViewActivity through one image id in three phases. While no bytes are stored for the
 * id, the load fails, and a download tap only shows a toast and creates no save path. After PNG
 * bytes are put into the server's store under that id, a tap on the loading area retries and the
 * view shows an ImageDrawable. A final download then writes exactly one .jpg into the save path.
 */
package selnotia.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.eltevio.dgc.util.PhotoSaveUtil;

import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.testing.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
	@Test
	public void showsTheImageByIdSavesNothingUntilItIsShownAndThenSavesIt() throws Exception {
		StandInServer server = StandIn.server();
		String id = server.store.nextId("img");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("img_id", id);
		ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
		View failed = a.findViewById(R.id.retInfo);
		// Waiting for retInfo to become visible proves the first load has ended before download is
		// tapped.
		StandIn.waitFor("the failure", () -> failed.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.download).performClick();
		assertEquals("图片还没有加载好", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(PhotoSaveUtil.getSavePath()).exists());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		server.store.images.put(id, png.toByteArray());
		a.findViewById(R.id.loading_area).performClick();
		StandIn.waitFor("the image", () -> a.imageView.getVisibility() == View.VISIBLE);
		assertTrue(a.imageView.getDrawable() instanceof ImageDrawable);
		// The stored PNG is 300 pixels wide, yet the test expects the shown bitmap to be 1000
		// wide.
		assertEquals(1000, ((ImageDrawable) a.imageView.getDrawable()).getBitmap().getWidth());

		a.findViewById(R.id.download).performClick();
		String[] saved = new File(PhotoSaveUtil.getSavePath()).list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].endsWith(".jpg"));
	}
}
