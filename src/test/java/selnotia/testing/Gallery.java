package selnotia.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the device's media store, which Robolectric leaves empty. A picked picture's Uri is answered with its
 * file path in the DATA column (the Uri carries the path, or else every picture is the one file {@link #path} names);
 * a scanned camera file keeps its own address.
 */
public class Gallery extends ContentProvider {
	public static String path;

	/** Stands in for the media store from now on in this test. */
	public static void install() {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** The Uri the gallery hands back for a picture file. */
	public static Uri pick(File picture) {
		install();
		return new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).appendPath(picture.getPath()).build();
	}

	/** A small picture file, as the camera or the album leaves one. */
	public static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle b = new Bundle();
		b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return b;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String file = uri.getLastPathSegment();
		MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		c.addRow(new Object[] {file != null && file.startsWith("/") ? file : path});
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
