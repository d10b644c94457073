/*
 * Runnable that first loads the cached channel info. It then turns a resource bitmap into a
 * round-cornered default using the loader's roundRadius, stores it on the shared imageLoader, and
 * builds the activity's default logo and placeholder drawables.
 */
package selnotia.lbbs;

import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;

class CardListImageLoader implements Runnable {
    final LbbsMainCardListActivity activity;

    CardListImageLoader(LbbsMainCardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadCachedInfo();

        activity.imageLoader.defaultBitmap = selnotia.log.BitmapUtil2.toRoundCorner(activity.imageLoader
                        .loadResourceBitmap(R.drawable.dgc_default_100),
                activity.imageLoader.roundRadius);
        // defaultLogo wraps the same bitmap just stored as the loader's defaultBitmap.
        activity.defaultLogo = new ImageDrawable(activity.imageLoader.defaultBitmap);
        activity.placeholderDrawable = new ImageDrawable(
                activity.imageLoader.loadResourceBitmap(R.drawable.attention_usually));
    }

}
