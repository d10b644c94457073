/*
 * Sets up channel data for a PostedActivity: gives the default channel its icon first, since the
 * cacher is built with it, creates the parser and a cacher with toasts off, loads the cached list
 * into pindaoList, then asks the cacher to fetch a new list.
 */
package selnotia.fromzjtxpost.activity;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;

class PostedSetupRunnable implements Runnable	{
		final PostedActivity activity;

	PostedSetupRunnable(PostedActivity activity){
		this.activity = activity ;
	}
	
	@Override
	public void run() {
		//默认频道
		activity.defaultPindao.icon = activity.defaultPindao.loadIcon(R.drawable.chanel_picture_nature);
		activity.pindaoParser = new PindaoInfoParser(activity);
		activity.pindaoCacher = new PindaoInfoCacher(activity.pindaoSource, activity.pindaoCacheKey, activity.defaultPindao,true, activity.pindaoCallback,activity);
		activity.pindaoCacher.setShowToast(false);
		
		activity.pindaoList = activity.pindaoCacher.loadPindaoList();
		activity.pindaoCacher.fetchNewPindaoList();
	}
}
