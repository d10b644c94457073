/*
 * Runnable for the check reply: it clears checkRequestSent first, then calls handleCheckResult, so
 * the flag is reset whatever the reply holds.
 */
package selnotia.circle;

/**
 * 审核（通过/拒绝）的回复到达后在界面线程处理。
 */
class CheckResultRunnable implements Runnable {
    final CircleCheckUserActivity activity;

    CheckResultRunnable(CircleCheckUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkRequestSent = false;
        activity.handleCheckResult();
    }
}
