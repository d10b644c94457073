/*
 * Runnable posted once the card reply arrives: it clears the refreshing flag first, then lets
 * onCardLoaded fill the form.
 */
package selnotia.circle;

/**
 * 名片的回复到达后在界面线程填入表单。
 */
class CardResultRunnable implements Runnable {
    final MyCardActivity activity;

    CardResultRunnable(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshing = false;
        activity.onCardLoaded();
    }
}
