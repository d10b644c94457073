/*
 * Opens the system gallery picker for a channel icon; the picked image returns to the channel
 * screen's onActivityResult with request code 2.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 点频道图标：从相册选图（结果按请求码 2 回来后上传）
 */
class LogoClickListener implements View.OnClickListener {
    final ChannelActivity activity;

    LogoClickListener(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }
}
