package selnotia.fromzjtxpost.activity;

import selnotia.cache.DataCache;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.pindao.PindaoInfoCacher;

class ThemeInitRunnable implements Runnable{
    final ThemeActivity activity;
    ThemeInitRunnable(ThemeActivity a){activity=a;}
    @Override
    public void run() {
        activity.smallImageLoader.defaultBitmap=activity.smallImageLoader.loadResourceBitmap(R.drawable.default_p_small);
        // The follow store gets no listener, so loading below only fills the store.
        activity.followStore=new PindaoInfoCacher(activity.mainRequest,activity.kvStore,activity.avatarLoader,false,null,null);
        activity.cacheStore=new DataCache(activity);
        activity.screenUtil=new DisplayUtil(activity);

        activity.followStore.setShowToast(false);
        // The returned list is not kept here; the store holds the loaded state.
        activity.followStore.loadPindaoList();
        // Runs after every field above is set, since saving the cache may use them.
        activity.saveCache();
    }
}
