/*
 * Opens SelectPinDaoActivity from the posting screen with dialog_enter; the chosen channel comes
 * back through AppCache.currentPostedActivity in SelectPinDaoItemClickListener.
 */
package selnotia.fromzjtxpost.activity;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class PostedNewPinDaoClickListener implements View.OnClickListener {
    final PostedNewActivity activity;
    PostedNewPinDaoClickListener(PostedNewActivity a){activity=a;}
    @Override
    public void onClick(View view) {
        Intent intent=new Intent();
        intent.setClass(activity, SelectPinDaoActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.dialog_enter, 0);
    }

}
