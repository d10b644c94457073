/*
 * Clears the circles and then loads them again on MyCirclesActivity.
 */
package selnotia.circle;

import android.view.View;

/**
 * 刷新按钮：清空列表后重新载入我的通讯录。
 */
class MyCirclesRefreshClickListener implements View.OnClickListener {
    final MyCirclesActivity activity;

    MyCirclesRefreshClickListener(MyCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Cleared first, so loadCircles fills an empty list rather than adding to the old one.
        activity.clearCircles();
        activity.loadCircles();
    }
}
