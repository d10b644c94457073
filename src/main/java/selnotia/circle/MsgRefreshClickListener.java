/*
 * Clears the message state through resetState, then loads messages again.
 */
package selnotia.circle;

import android.view.View;

/**
 * 刷新按钮：从最新一页重新载入群聊发言。
 */
class MsgRefreshClickListener implements View.OnClickListener {
    final CircleMsgActivity activity;

    MsgRefreshClickListener(CircleMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reset runs before loadMsgs, so the load starts from a clean state and does not add to
        // the old pages.
        activity.resetState();
        activity.loadMsgs();
    }
}
