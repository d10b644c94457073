package selnotia.koudaits;

import android.content.Intent;

import selnotia.pindao.PindaoNewsService;

/**
 * Async run service
 */
class MenuServiceStartRunnable implements Runnable {
    final HuashuoViewMenuActivity activity;

    MenuServiceStartRunnable(HuashuoViewMenuActivity activity) {
        this.activity = activity;
    }
        @Override
        public void run() {
            Intent intent =new Intent(Intent.ACTION_RUN);
            intent.setClass(activity, PindaoNewsService.class);
            activity.startService(intent);
            // A new NotifyCenter replaces unreadCounter each run, and its refresh thread starts
            // right away.
            activity.unreadCounter = new NotifyCenter(activity);
            activity.unreadCounter.startRefreshThread();
            // AppState.notifyCenter keeps the first counter set; later runs leave it unchanged.
            AppState.notifyCenter = AppState.notifyCenter==null ? activity.unreadCounter : AppState.notifyCenter;
        }
    }
