/*
 * Retries by calling the same submit method as the submit button.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 创建失败后重试
 */
class CreatorRetryClickListener implements View.OnClickListener {
    final CreatePindaoActivity activity;

    CreatorRetryClickListener(CreatePindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
