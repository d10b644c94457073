/*
 * Receives the icon upload result on the channel creation screen: on success it stores the
 * returned image id, redraws the icon and closes the upload dialog; on failure it only shows a
 * toast.
 */
package com.eltevio.dgc.activity;

import android.widget.Toast;

import selnotia.widget.ImageUploadLayout;

/**
 * 图标上传的结果：成功后显示新图标并关掉上传对话框
 */
class LogoUploadListener implements ImageUploadLayout.ImageUploadCallback {
    final CreatePindaoActivity activity;

    LogoUploadListener(CreatePindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUploadResult(boolean ok, String info, String imgId) {
        if (!ok) {
            Toast.makeText(activity, "上传图标失败！" + (info == null ? "" : info), Toast.LENGTH_LONG).show();
            return;
        }
        activity.imgId = imgId;
        activity.loadLogo();
        // The dialog may never have been created, so it is dismissed only when present.
        if (activity.uploadDialog != null) {
            activity.uploadDialog.dismiss();
        }
    }
}
