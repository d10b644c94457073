/*
 * Calls CreatePindaoActivity.submit, the same method the retry button uses.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 提交创建
 */
class CreatorSubmitClickListener implements View.OnClickListener {
    final CreatePindaoActivity activity;

    CreatorSubmitClickListener(CreatePindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
