/*
 * Opens SelectAddressActivity from the posting screen with dialog_enter; the chosen address comes
 * back through AppCache.currentPostedActivity in SelectAddressItemClickListener, not through an
 * activity result.
 */
package selnotia.fromzjtxpost.activity;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class PostedNewAddressClickListener implements View.OnClickListener {
    final PostedNewActivity activity;
    PostedNewAddressClickListener(PostedNewActivity a){
        activity=a;
    }
    @Override
    public void onClick(View view) {
        Intent intent=new Intent();
        intent.setClass(activity, SelectAddressActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.dialog_enter, 0);
    }
}
