/*
 * A click on the quit button calls confirmQuit, so nothing is sent before the user agrees.
 */
package selnotia.circle;

import android.view.View;

/**
 * “退出通讯录”按钮：先确认。
 */
class QuitClickListener implements View.OnClickListener {
    final CircleInfoViewActivity activity;

    QuitClickListener(CircleInfoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmQuit();
    }
}
