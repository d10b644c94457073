/*
 * Works with any Activity, so each screen's own onBackPressed decides what a tap does.
 */
package selnotia.lbbs;

import android.app.Activity;
import android.view.View;

/**
 * 返回按钮：和按返回键一样（编辑页有内容时会先确认）。
 */
class BackClickListener implements View.OnClickListener {

    final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
