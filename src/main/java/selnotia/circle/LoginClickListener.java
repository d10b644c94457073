/*
 * Opens UserLoginActivity from the card screen when the bound view is clicked.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

/**
 * “请先登录帐号”窗口的“确定”：打开登录页面。
 */
class LoginClickListener implements View.OnClickListener {
    final MyCardActivity activity;

    LoginClickListener(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The card activity is not finished here, so it stays in the back stack under the login
        // page.
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }
}
