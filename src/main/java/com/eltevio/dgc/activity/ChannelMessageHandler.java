/*
 * Shows toasts on the channel page for text that the response callbacks post as TOAST messages.
 */
package com.eltevio.dgc.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 频道页的提示：各应答把要告诉用户的话作为 TOAST 消息发来
 */
class ChannelMessageHandler extends Handler {
    /**
     * The only message code handled; messages with any other what value are dropped.
     */
    static final int TOAST = 1;
    final ChannelActivity activity;

    ChannelMessageHandler(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Skips the toast once the activity is finishing. "" + msg.obj makes a null payload show
        // as the text null.
        if (msg.what == TOAST && !activity.isFinishing()) {
            Toast.makeText(activity, "" + msg.obj, Toast.LENGTH_SHORT).show();
        }
    }
}
