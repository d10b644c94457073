package selnotia.koudaits;

import android.content.Intent;

import selnotia.pindao.PindaoNewsService;

/**
 * Async run service
 */
class StartNewsServiceRunnable implements Runnable {
    final HuashuoViewActivity activity;

    StartNewsServiceRunnable(HuashuoViewActivity activity) {
        this.activity = activity;
    }
    @Override
        public void run() {
            // setClass picks the service; the RUN action travels with the intent.
            Intent intent =new Intent(Intent.ACTION_RUN);
            intent.setClass(activity, PindaoNewsService.class);
            activity.startService(intent);
        }
    }
