package selnotia.fromzjtxpost.activity;

import android.view.View;

/**
 * Shows the loading layout; UploadingPhotosLoader posts it to the UI thread.
 */
class UploadingPhotosLoadingShower implements Runnable {
    final UploadingPhotosActivity activity;
    UploadingPhotosLoadingShower(UploadingPhotosActivity a){activity=a;}
    @Override
    public void run() {
        activity.rootLayout.setVisibility(View.VISIBLE);
    }
}
