/*
 * Sets up channel data for DFMHNewPostActivity: loads a fallback thumbnail, builds the parser and
 * a PindaoInfoCacher with toasts turned off, reads the cached channel list into the activity, then
 * asks for a fresh list.
 */
package selnotia.post;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;

class InitPostRunnable implements Runnable {
	final DFMHNewPostActivity activity;
	InitPostRunnable(DFMHNewPostActivity activity) {
		this.activity=activity;
	}
	
	public void run() {
		activity.thumbnailHelper.defaultBitmap = activity.thumbnailHelper
				.loadResourceBitmap(R.drawable.chanel_picture_nature);

		activity.channelHelper = new PindaoInfoParser(activity);
		activity.channelStore = new PindaoInfoCacher(activity.channelLoader,
				activity.kvStore, activity.thumbnailHelper, true, activity.channelListener, activity);
		activity.channelStore.setShowToast(false);
		activity.channelItems = activity.channelStore.loadPindaoList();
		
		// Publishes the cached list through SelectPinDaoActivity's static pinDaoList field before
		// fetchNewPindaoList is called.
		SelectPinDaoActivity.pinDaoList = activity.channelItems;
		
		activity.channelStore.fetchNewPindaoList();
	}
}
