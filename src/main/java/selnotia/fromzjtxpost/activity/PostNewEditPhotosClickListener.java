/*
 * Opens the photo picker AddPhotosNewActivity from the post editing screen, tags the intent with a
 * "from" extra naming the caller, and plays dialog_enter instead of the default transition.
 */
package selnotia.fromzjtxpost.activity;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class PostNewEditPhotosClickListener implements android.view.View.OnClickListener {
    final PostNewEditActivity activity;
    PostNewEditPhotosClickListener(PostNewEditActivity a){
        activity=a;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, AddPhotosNewActivity.class);
        intent.putExtra("from", "postNewEditActivity");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.dialog_enter, 0);
    }
}
