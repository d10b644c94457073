/*
 * Runs the create result on the UI thread: it clears the busy state and hands off to
 * handleCreateResult.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 界面线程上处理创建频道的结果
 */
class CreatorRunnable implements Runnable {
    final CreatePindaoActivity activity;

    CreatorRunnable(CreatePindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cleared first so that handleCreateResult, or a retry it allows, can submit again.
        activity.submitting = false;
        activity.loadingLayout.setVisibility(View.GONE);
        activity.handleCreateResult();
    }
}
