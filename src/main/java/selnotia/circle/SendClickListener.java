/*
 * A click on the save button calls submitModify on CircleInfoActivity.
 */
package selnotia.circle;

import android.view.View;

/**
 * “保存”按钮：检查输入并提交修改后的通讯录资料。
 */
class SendClickListener implements View.OnClickListener {
    final CircleInfoActivity activity;

    SendClickListener(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitModify();
    }
}
