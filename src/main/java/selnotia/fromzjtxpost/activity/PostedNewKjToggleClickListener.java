/*
 * Toggles the kj panel from its button, using the button's Boolean tag as the on/off state.
 */
package selnotia.fromzjtxpost.activity;

import android.view.View;

import selnotia.koudaits.R;

class PostedNewKjToggleClickListener implements android.view.View.OnClickListener {
    final PostedNewActivity activity;
    PostedNewKjToggleClickListener(PostedNewActivity a) {
        activity=a;
    }
    @Override
    public void onClick(View v) {
        // The tag must hold a Boolean before the first click, since it is unboxed here; false
        // shows the panel, true hides it, and the tag is inverted at the end.
        boolean on=(Boolean) activity.kjButton.getTag();
        if(!on){
            activity.kjLayout.setVisibility(View.VISIBLE);
            activity.kjButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.posted_kj2));
        }else{
            activity.kjLayout.setVisibility(View.GONE);
            activity.kjButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.posted_kj));
        }
        activity.kjButton.setTag(!on);
    }
}
