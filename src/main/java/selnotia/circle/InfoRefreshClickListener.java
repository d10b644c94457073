/*
 * Retry listener for CircleInfoViewActivity that picks which request to repeat from loadState.
 */
package selnotia.circle;

import android.view.View;

/**
 * 失败后的刷新：退出失败时重新退出，否则重新载入通讯录资料。
 */
class InfoRefreshClickListener implements View.OnClickListener {
    final CircleInfoViewActivity activity;

    InfoRefreshClickListener(CircleInfoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A loadState of 2 retries requestQuit; any other value, including 0, reloads with
        // requestInfo.
        if (activity.loadState == 2) activity.requestQuit();
        else activity.requestInfo();
    }
}
