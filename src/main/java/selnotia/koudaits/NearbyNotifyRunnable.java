package selnotia.koudaits;

/**
 * List adapter notify runnable
 */
class NearbyNotifyRunnable implements Runnable {
    final HuashuoShequnNearbyActivity.ShequnImageCallback parent;

    NearbyNotifyRunnable(HuashuoShequnNearbyActivity.ShequnImageCallback parent) {
        this.parent = parent;
    }
        @Override
        public void run() {
            // An image can arrive before the adapter exists, so null is skipped.
            if(parent.activity.adapter != null) {
                parent.activity.adapter.notifyDataSetChanged();
            }
        }
    }
