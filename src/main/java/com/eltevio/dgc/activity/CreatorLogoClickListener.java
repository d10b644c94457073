/*
 * Opens the activity's icon-upload dialog.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 点图标：打开上传图标的对话框
 */
class CreatorLogoClickListener implements View.OnClickListener {
    final CreatePindaoActivity activity;

    CreatorLogoClickListener(CreatePindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showUploadDialog();
    }
}
