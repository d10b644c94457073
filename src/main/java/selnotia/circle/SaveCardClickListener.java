/*
 * A click on the save button calls saveCard on MyCardActivity.
 */
package selnotia.circle;

import android.view.View;

/**
 * “保存”按钮：检查输入并保存我的名片。
 */
class SaveCardClickListener implements View.OnClickListener {
    final MyCardActivity activity;

    SaveCardClickListener(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveCard();
    }
}
