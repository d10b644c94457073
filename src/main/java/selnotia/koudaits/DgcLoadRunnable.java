package selnotia.koudaits;

/**
 * Loading content before display
 */
class DgcLoadRunnable implements Runnable {
    final DGCMainActivity activity;

    DgcLoadRunnable(DGCMainActivity activity) {
        this.activity = activity;
    }
            @Override
            public void run() {
                // Order: default image first, then item sizes, then location.
                activity.imageLoader.defaultBitmap = activity.imageLoader.loadResourceBitmap(R.drawable.chanel_picture_nature);
                activity.setupItemSize();
                activity.loadLocation();
            }
        }
