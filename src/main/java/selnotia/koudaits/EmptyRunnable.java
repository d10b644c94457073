package selnotia.koudaits;

/**
 * Runnable that does nothing.
 */
class EmptyRunnable implements Runnable {
    final HuashuoShequnMainActivity activity;

    EmptyRunnable(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }
    /**
     * Posting this has no effect; run never reads the activity it keeps.
     */
    @Override
    public void run() {
    }
}
