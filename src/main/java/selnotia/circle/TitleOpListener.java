/*
 * Opens CircleCreatorActivity from CircleListActivity with a plain explicit intent and no extras;
 * it keeps only the activity reference.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

/**
 * 标题栏的“+”：创建新的通讯录。
 */
class TitleOpListener implements View.OnClickListener {
    final CircleListActivity activity;

    TitleOpListener(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, CircleCreatorActivity.class));
    }
}
