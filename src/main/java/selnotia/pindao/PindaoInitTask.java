/*
 * Runs the activity's setup in order: it creates a 120x120 image loader with a default bitmap, the
 * cacher (whose constructor already loads the list) and a parser, then stores the loaded list in
 * allItems. It then schedules the delayed server fetch, computes item sizes and binds views now
 * that the data exists, checks login state, and posts RecommendTabListener after 200 ms.
 */
package selnotia.pindao;

import android.os.Handler;

import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;

class PindaoInitTask implements Runnable {
final PindaoDTActivity activity;
	
	PindaoInitTask(PindaoDTActivity parent) {
		this.activity = parent;
	}

	
	@Override
	public void run() {
		activity.imageLoader = new CutImageLoader(activity, 120, 120);
		activity.imageLoader.defaultBitmap = activity.imageLoader.loadResourceBitmap(R.drawable.chanel_picture_nature);
		activity.pindaoStore = new PindaoInfoCacher(activity, 
				activity.kvStore, activity.imageLoader, true, activity.pindaoListener, activity);
		activity.pindaoUtil = new PindaoInfoParser(activity);
	
		activity.allItems = activity.pindaoStore.loadPindaoList();
		
	    activity.pindaoStore.fetchNewPindaoList();
		
		activity.computeItemSize();
		activity.bindViews();

		activity.checkLoginState();
		
		new Handler().postDelayed(new RecommendTabListener(this), 200);
	}

}
