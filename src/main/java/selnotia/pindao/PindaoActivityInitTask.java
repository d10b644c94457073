/*
 * Builds the channel grid screen's state in a fixed order. It sets up the image loader and default
 * picture, then the cache store and parser. It loads the cached list, starts a fetch for a fresh
 * one and builds views and pages. It then adds one grid page per configured page count and
 * schedules further setup 200 ms later.
 */
package selnotia.pindao;

import android.os.Handler;

import com.ljp.laucher.util.LauncherConfig;

import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;

class PindaoActivityInitTask implements Runnable {

    final PindaoActivity activity;

    PindaoActivityInitTask(final PindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.minListSize = activity.getResources().getInteger(R.integer.pindao_list_min_size);
        activity.imageLoader = new CutImageLoader(activity, 150, 150);
        activity.imageLoader.defaultBitmap = activity.imageLoader.loadResourceBitmap(R.drawable.chanel_picture_nature);
        activity.pindaoStore = new PindaoInfoCacher(activity, activity.kvStore, activity.imageLoader, true, activity.dataChangeListener, activity);
        activity.helper = new PindaoInfoParser(activity);
        activity.items = activity.pindaoStore.loadPindaoList();
        activity.pindaoStore.fetchNewPindaoList();
        activity.initViews();
        activity.rebuildPages();
        // Adds one page view per LauncherConfig.pageCount; a count of 0 adds no page.
        for (int i = 0; i < LauncherConfig.pageCount; i++) {
            activity.scrollLayout.addView(activity.createPage(i));
        }
        new Handler().postDelayed(new DelayedInitTask(this), 200);
    }

}
