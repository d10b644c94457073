/*
 * Opens UserLoginActivity from the post view activity with a plain intent; nothing is passed along
 * and no result is awaited.
 */
package selnotia.lbbs;

import android.view.View;
import android.content.Intent;
import selnotia.basic.UserLoginActivity;

/**
 * 未登录提示的“确定”：去登录。
 */
class LoginDialogCallback implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    LoginDialogCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }
}
