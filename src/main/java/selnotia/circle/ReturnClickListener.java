/*
 * A click on the return button closes CircleCreatorActivity with finish.
 */
package selnotia.circle;

import android.view.View;

/**
 * 标题栏的返回键：关闭创建页面。
 */
class ReturnClickListener implements View.OnClickListener {
    final CircleCreatorActivity activity;

    ReturnClickListener(CircleCreatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
