/*
 * A click listener that opens the registration screen from the user home activity with request
 * code 1. The login listener uses the same code, so both results arrive with it.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserRegistActivity;

class UserHomeRegistClickListener implements View.OnClickListener
{

    final DGCUserHomeActivity userHomeActivity;

    UserHomeRegistClickListener(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity =  userHomeActivity;
    }
    @Override
    public void onClick(View v){
        final Intent i = new Intent(userHomeActivity, UserRegistActivity.class);
        userHomeActivity.startActivityForResult(i, 1);
    }
}
