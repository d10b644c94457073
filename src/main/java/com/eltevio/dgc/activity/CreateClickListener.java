/*
 * Passes the create click on to ChannelActivity.submitChannel.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 提交新频道
 */
class CreateClickListener implements View.OnClickListener {
    final ChannelActivity activity;

    CreateClickListener(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitChannel();
    }
}
