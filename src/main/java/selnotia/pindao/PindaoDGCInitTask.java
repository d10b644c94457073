/*
 * Finishes setup of the DGC channel screen. It sets the default picture and creates the parser and
 * a cache store with toasts off. It then loads the cached list, starts a fetch, reports stats
 * counts and requests tabs through the main loader.
 */
package selnotia.pindao;

import selnotia.koudaits.R;

class PindaoDGCInitTask implements Runnable {

    final PindaoDGCActivity activity;

    PindaoDGCInitTask(final PindaoDGCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.imageLoader.defaultBitmap = activity.imageLoader
                .loadResourceBitmap(R.drawable.chanel_picture_nature);
        activity.pindaoHelper = new PindaoInfoParser(activity);
        activity.store = new PindaoInfoCacher(activity.subLoader,
                activity.kvStore, activity.imageLoader, true, activity.dataListener
                ,activity);
        // Toasts are turned off before the fetch below starts.
        activity.store.setShowToast(false);
        activity.allItems = activity.store
                .loadPindaoList();
        activity.store.fetchNewPindaoList();
        activity.countUtil = new PindaoStatsUtil(
                activity.tipLoader, activity.countListener);
        activity.countUtil.reportCount();
        DGCPindaoJiaActivity.requestTabs(activity.mainLoader, null);
    }

}
