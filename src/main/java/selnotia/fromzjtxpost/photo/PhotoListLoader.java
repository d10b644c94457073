/*
 * load starts a recursive collect at the public DCIM directory and then sorts the list. collect
 * appends each .jpg, .jpeg or .png file it finds to the list passed down to it.
 */
package selnotia.fromzjtxpost.photo;

import android.os.Environment;

import selnotia.fromzjtxpost.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 读出相机目录（DCIM 及其子目录）里的照片，新拍的在前。
 */
public class PhotoListLoader {

	public List<PhotoInfo> load() {
		List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photos);
		Collections.sort(photos, new Comparator<PhotoInfo>() {
			public int compare(PhotoInfo p1, PhotoInfo p2) {
				// Descending order. For times 200 and 100, the 200 photo comes first. Equal times
				// compare as 0, and the stable sort keeps their scan order.
				return p1.time == p2.time ? 0 : (p1.time < p2.time ? 1 : -1);
			}
		});
		return photos;
	}

	void collect(File dir, List<PhotoInfo> photos) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing or unreadable folder, so that folder is skipped
		// instead of throwing.
		if (files == null)
			return;
		for (File f : files) {
			// Lower-casing lets the extension test match "IMG.JPG" as well as "img.jpg".
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				// .thumbnails 之类的隐藏目录不算
				if (!name.startsWith("."))
					collect(f, photos);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				PhotoInfo p = new PhotoInfo();
				p.path = f.getPath();
				p.fileName = f.getName();
				p.time = f.lastModified();
				photos.add(p);
			}
		}
	}
}
