/*
 * A click listener that holds the user home activity but does nothing when clicked, leaving the
 * view inert.
 */
package selnotia.koudaits;

import android.view.View;

class UserHomeNoopClickListener implements View.OnClickListener
{

    final DGCUserHomeActivity userHomeActivity;

    UserHomeNoopClickListener(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity =  userHomeActivity;
    }
    @Override
    public void onClick(View v){
        return;
    }
}
