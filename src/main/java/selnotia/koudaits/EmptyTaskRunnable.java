package selnotia.koudaits;

/**
 * Runnable that does nothing.
 */
class EmptyTaskRunnable implements Runnable {
    final HuashuoShequnMainActivity.PostImageCallback parent;

    EmptyTaskRunnable(HuashuoShequnMainActivity.PostImageCallback parent) {
        this.parent = parent;
    }
        /**
         * run does nothing; the parent callback is kept but never read.
         */
        @Override
        public void run() {
        }
    }
