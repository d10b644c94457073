/*
 * Finishes setup of the channel-adding screen: gives its image loader a default picture, restores
 * the tabs from cache, then creates the channel parser that the activity keeps.
 */
package selnotia.pindao;

import selnotia.koudaits.R;

class DGCPindaoJiaInitTask implements Runnable {

    final DGCPindaoJiaActivity activity;

    DGCPindaoJiaInitTask(final DGCPindaoJiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.imageLoader.defaultResId = R.drawable.chanel_picture_new;
        activity.imageLoader.defaultBitmap = activity.imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);
        activity.loadTabsFromCache();
        activity.pindaoHelper = new PindaoInfoParser(activity);
    }

}
