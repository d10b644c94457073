/*
 * Toggles the channel between open and closed on each click, using the status label's own text as
 * the state and swapping it between the two fixed strings.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 切换频道是否对外开放
 */
class StatusClickListener implements View.OnClickListener {
    static final String OPEN = "对外开放";
    static final String CLOSED = "不对外开放";
    final ChannelActivity activity;

    StatusClickListener(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any text other than OPEN counts as closed, so an empty or unknown label becomes OPEN on
        // the first click.
        boolean open = OPEN.equals(activity.statusText.getText().toString());
        activity.statusText.setText(open ? CLOSED : OPEN);
    }
}
