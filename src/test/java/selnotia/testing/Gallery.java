package com.eltevio.dgc.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: the phone's gallery, answering a picked picture's Uri with its file path in the DATA column. */
public class Gallery extends ContentProvider {
	static final String AUTHORITY = "dgc.test.gallery";

	/** The Uri the gallery hands back for a picture file. */
	static Uri pick(File picture) {
		Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
		return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(picture.getPath()).build();
	}

	/** A small picture file, as the camera or the album leaves one. */
	static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		c.addRow(new Object[] {uri.getLastPathSegment()});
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
