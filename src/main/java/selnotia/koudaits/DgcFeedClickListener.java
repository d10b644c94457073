/*
 * A click listener bound to a feed activity whose onClick does nothing, so clicks on its views
 * have no effect.
 */
package selnotia.koudaits;

import android.view.View;

class DgcFeedClickListener implements View.OnClickListener
{
    final DGCFeedActivity feedActivity;
    
    DgcFeedClickListener(DGCFeedActivity feedActivity ){
        this.feedActivity = feedActivity;
    }

    @Override
    public void onClick(View view){
    }
}
