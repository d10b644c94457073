package selnotia.koudaits;

import selnotia.pindao.PindaoPrefs;

/**
 * Creates the channel prefs and requests the recommended channel list if it was never loaded
 */
class PindaoInitRunnable implements Runnable {
    final HuashuoViewActivity activity;

    PindaoInitRunnable(HuashuoViewActivity activity) {
        this.activity = activity;
    }
    @Override
        public void run() {
            // pindaoData is static, so each run replaces the instance shared by all
            // HuashuoViewActivity objects.
            HuashuoViewActivity.pindaoData = new PindaoPrefs(activity);

            // Requests the list only while the net-tjpd-inited pref is absent.
            if(activity.prefs.getValue("net-tjpd-inited") == null)
                HuashuoViewActivity.pindaoData.requestTjList(new PindaoInitCallback(this));
        }
    }
