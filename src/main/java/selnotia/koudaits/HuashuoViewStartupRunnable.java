/*
 * Runs HuashuoViewActivity's deferred startup in a fixed order: registers its tab receiver, starts
 * location, initialises PortalManager with it, dismisses the shared DialogHelper dialog, then
 * loads the user status.
 */
package selnotia.koudaits;

import selnotia.imgtext.PortalManager;
import selnotia.widget.DialogHelper;

/**
 * Init huashuo view
 */
class HuashuoViewStartupRunnable implements Runnable {
    final HuashuoViewActivity activity;

    HuashuoViewStartupRunnable(HuashuoViewActivity activity) {
        this.activity = activity;
    }
    @Override
        public void run() {
            activity.registerTabReceiver();
            activity.startLocation();
            PortalManager.init(activity);
            DialogHelper.getInstance(activity).dismiss();
            activity.loadUserStatus();
        }
    }
