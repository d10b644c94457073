/*
 * Loads the photo list on this thread and stores it in the shared AppCache.photoList field. The
 * same list is then passed to the activity's cachePhotos.
 */
package selnotia.koudaits;

import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.photo.PhotoListLoader;

class DGCMainLoadThread extends Thread {
	final DGCMainActivity activity;

	DGCMainLoadThread(final DGCMainActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		AppCache.photoList = (new PhotoListLoader()).load();
		activity.cachePhotos(AppCache.photoList);
	}
}
