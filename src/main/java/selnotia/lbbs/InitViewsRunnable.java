/*
 * Runnable that finishes setting up the post view's helpers. It gives the small image loader a
 * fallback bitmap, builds the channel-info cacher from the activity's request, store and avatar
 * loader, and creates the data cache and display helper. It then starts loading the channel list.
 */
package selnotia.lbbs;

import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.cache.DataCache;
import selnotia.pindao.PindaoInfoCacher;

class InitViewsRunnable implements Runnable {

    final LbbsPostViewActivity activity;

    InitViewsRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.smallImageLoader.defaultBitmap = activity.smallImageLoader.loadResourceBitmap(R.drawable.default_p_small);
        activity.pindaoCacher = new PindaoInfoCacher(activity.mainRequest, activity.kvStore, activity.avatarLoader, false, null, null);

        activity.dataCache = new DataCache(activity);
        activity.screenUtil = new DisplayUtil(activity);
        // Toasts are switched off before loadPindaoList runs, so that load shows none.
        activity.pindaoCacher.setShowToast(false);
        activity.pindaoCacher.loadPindaoList();
    }
}
