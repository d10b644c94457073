/*
 * Prepares a DFMHPindaoJiaActivity in order. It first sets its image loader's fallback resource
 * and bitmap, then loads cached data through loadFromCache, and finally creates its
 * PindaoInfoParser.
 */
package selnotia.post;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfoParser;

class InitPindaoJiaRunnable implements Runnable {
	final DFMHPindaoJiaActivity activity;
	
	InitPindaoJiaRunnable(DFMHPindaoJiaActivity activity) {
		this.activity=activity;
	}
	
	public void run() {
		activity.imageLoader.defaultResId = R.drawable.chanel_picture_new;
		activity.imageLoader.defaultBitmap = activity.imageLoader.loadResourceBitmap(
				R.drawable.chanel_picture_new);

		activity.loadFromCache();

		activity.parser = new PindaoInfoParser(activity);
	}
}
