/*
 * Dialog button listener that holds the circle chosen when the dialog was built and passes it to
 * CircleListActivity.requestJoin on confirmation.
 */
package selnotia.circle;

import android.content.DialogInterface;

/**
 * 确认对话框的“确定”：发送加入这个通讯录的验证请求。
 */
class JoinConfirmListener implements DialogInterface.OnClickListener {
    final CircleListActivity activity;
    final CircleInfo circle;

    JoinConfirmListener(CircleListActivity activity, CircleInfo circle) {
        this.activity = activity;
        this.circle = circle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestJoin(circle);
    }
}
