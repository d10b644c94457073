/*
 * Exercises the circle edit screen end to end. A circle is first created through the app, and the
 * edit screen loads it by cid. A logo is then picked from a simulated album and uploaded, and a
 * new name and description are saved. Assertions read the StandInServer store; the png helper
 * supplies the bytes the content resolver hands back for the picked photo.
 */
package selnotia.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import selnotia.koudaits.R;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CircleInfoActivityTest {
	@Test
	public void editsTheNameDescriptionAndLogo() throws Exception {
		Users.register("老杨");
		String cid = Circles.create("杨柳广场舞", "每晚广场舞");
		CircleInfoActivity a = Robolectric.buildActivity(CircleInfoActivity.class, new Intent().putExtra("cid", cid)).setup().get();
		TextView name = a.findViewById(R.id.name);
		// A non-empty name shows the circle's details have arrived, so the description can be
		// checked straight after.
		StandIn.waitFor("the circle", () -> name.getText().length() > 0);
		assertEquals("每晚广场舞", ((TextView) a.findViewById(R.id.desc)).getText().toString());

		// logo: picked from the album, then uploaded
		a.findViewById(R.id.logo).performClick();
		// Confirms the logo dialog; idling the main looper lets the pick intent start before it is
		// read on the next line.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		byte[] png = png();
		// Registered before the result is delivered, so the activity can open the photo's uri and
		// read the PNG bytes.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The upload is done once a result exists and the saving flag has dropped; img_id must
		// then have moved off "0" and equal the activity's imgId.
		StandIn.waitFor("the logo", () -> a.uploadResult != null && !a.isSavingImage);
		JSONObject c = StandInServer.shared().store.find("circles", "cid", cid);
		assertNotEquals("0", c.getString("img_id"));
		assertEquals(c.getString("img_id"), a.imgId);

		name.setText("杨柳广场舞队");
		((TextView) a.findViewById(R.id.desc)).setText("每晚七点半广场舞");
		a.findViewById(R.id.save_btn).performClick();
		StandIn.waitFor("the saved circle", a::isFinishing);
		// These read the object fetched before the save, so they expect the store to change that
		// same object in place.
		assertEquals("杨柳广场舞队", c.getString("name"));
		assertEquals("每晚七点半广场舞", c.getString("desc"));
	}

	/**
	 * Returns a blank 40 by 30 RGB image encoded as PNG, giving the picked photo real image bytes
	 * to upload.
	 */
	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
