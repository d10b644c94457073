/*
 * Every view this is attached to runs the same CircleCreatorActivity.submitCircle call, so input
 * checks are done inside that method.
 */
package selnotia.circle;

import android.view.View;

/**
 * “创建”按钮、标题栏右键和失败后的重试：检查输入并提交新通讯录。
 */
class SubmitCircleClickListener implements View.OnClickListener {
    final CircleCreatorActivity activity;

    SubmitCircleClickListener(CircleCreatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitCircle();
    }
}
