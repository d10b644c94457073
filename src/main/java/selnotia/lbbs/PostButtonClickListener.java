/*
 * Click handler for the post button: a user who is not logged in is sent to UserLoginActivity with
 * a slide-in-from-right transition, and a logged-in user gets PostedActivity through
 * createTabIntent.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import com.almefen.ui.PostedActivity;

import selnotia.basic.UserLoginActivity;
import selnotia.koudaits.R;

class PostButtonClickListener implements View.OnClickListener {
    final DGCLbbsMainActivity activity;

    PostButtonClickListener(DGCLbbsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View p1) {

        // jump to post activity
        if (!activity.isLoggedIn()) {
            Intent i = new Intent(activity, UserLoginActivity.class);
            activity.startActivity(i);

            // overridePendingTransition comes right after startActivity so it applies to that
            // transition.
            activity.overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
        } else{
            activity.startActivity(activity.createTabIntent(PostedActivity.class));


        }
    }
}
