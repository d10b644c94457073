/*
 * A click on the title-bar refresh button calls fetchCard on MyCardActivity.
 */
package selnotia.circle;

import android.view.View;

/**
 * 标题栏的刷新：从服务器重新取我的名片。
 */
class RefreshButtonClickListener implements View.OnClickListener {
    final MyCardActivity activity;

    RefreshButtonClickListener(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.fetchCard();
    }
}
