package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserHomeActivity;
import selnotia.basic.UserLoginActivity;

/**
 * Opens the user home, or the login page when not logged in
 */
class UserHomeOrLoginClickListener implements View.OnClickListener {
    final HuashuoViewMenuActivity activity;

    UserHomeOrLoginClickListener(HuashuoViewMenuActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onClick(View v) {
            // Login state is checked on each click, so logging in later opens the user home on the
            // next click.
            Intent intent = new Intent(activity, 
                    activity.isLoggedIn() ? UserHomeActivity.class:UserLoginActivity.class);
            activity.startActivity(intent);
        }
    }
