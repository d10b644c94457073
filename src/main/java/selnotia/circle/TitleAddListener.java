/*
 * Starts CircleListActivity from MyCirclesActivity with an explicit intent that carries no extras;
 * it keeps only the activity reference.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

/**
 * 标题栏的“+”：去查找、加入通讯录。
 */
class TitleAddListener implements View.OnClickListener {
    final MyCirclesActivity activity;

    TitleAddListener(MyCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, CircleListActivity.class));
    }
}
