package selnotia.circle;

import android.view.View;

/**
 * “创建”按钮、标题栏右键和失败后的重试：检查输入并提交新通讯录。
 */
class ReloadClickListener implements View.OnClickListener {
    final CircleCreatorActivity activity;

    ReloadClickListener(CircleCreatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitCircle();
    }
}
