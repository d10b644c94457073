/*
 * A click listener that opens the login screen from the user home activity with request code 1, so
 * the result returns to that activity's onActivityResult.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

class UserHomeLoginClickListener implements View.OnClickListener
{

    final DGCUserHomeActivity userHomeActivity;

    UserHomeLoginClickListener(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity =  userHomeActivity;
    }
    @Override
    public void onClick(View v){
        final Intent i = new Intent(userHomeActivity, UserLoginActivity.class);
        userHomeActivity.startActivityForResult(i, 1);
    }
}
