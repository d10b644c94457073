package selnotia.post;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfoParser;

class InitPindaoJiaRunnable implements Runnable {
	final DFMHPindaoJiaActivity activity;
	
	InitPindaoJiaRunnable(DFMHPindaoJiaActivity activity) {
		this.activity=activity;
	}
	
	/**
	 * Both the default id and the drawable are set before initPindaoList, so the list is built
	 * with this default image.
	 */
	public void run() {
		activity.thumbnailHelper.defaultResId = R.drawable.chanel_picture_new;
		activity.thumbnailHelper.defaultBitmap = activity.thumbnailHelper.loadResourceBitmap(
				R.drawable.chanel_picture_new);

		activity.initPindaoList();

		activity.pindaoParser = new PindaoInfoParser(activity);
	}
}
