/*
 * The edit page's publish button calls submitPost on the edit activity, which saves the changes.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 编辑页的“发表”：保存修改。
 */
class SubmitClickListener implements View.OnClickListener {

    final LbbsPostEditActivity activity;

    SubmitClickListener(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitPost();
    }
}
