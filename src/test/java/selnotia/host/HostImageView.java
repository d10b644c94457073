/*
 * Shadows ImageView.setImageURI so that a file URI is decoded from its path with BitmapFactory and
 * set as a bitmap. Every other URI, including null, goes to the real ImageView method.
 */
package selnotia.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Shows a file image set by its uri: Robolectric's ImageDecoder can't open a file descriptor on SDK 35. */
@Implements(ImageView.class)
public class HostImageView extends ShadowView {
	@RealObject
	private ImageView real;

	@Implementation
	protected void setImageURI(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			real.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		} else {
			// @Direct calls the framework method itself; calling real.setImageURI here would
			// re-enter this shadow.
			reflector(ImageViewReflector.class, real).setImageURI(uri);
		}
	}

	@ForType(ImageView.class)
	interface ImageViewReflector {
		@Direct
		void setImageURI(Uri uri);
	}
}
