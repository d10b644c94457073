/*
 * Another click listener that holds the user home activity and ignores every click, behaving like
 * the other no-op listener.
 */
package selnotia.koudaits;

import android.view.View;

class UserHomeSecondNoopClickListener implements View.OnClickListener
{

    final DGCUserHomeActivity userHomeActivity;

    UserHomeSecondNoopClickListener(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity =  userHomeActivity;
    }
    @Override
    public void onClick(View v){
        return;
    }
}
