/*
 * Opens AddPhotosActivity from the posting screen with the dialog_enter animation.
 */
package selnotia.fromzjtxpost.activity;

import android.content.Intent;
import android.view.View;

import com.ixmerel.tools.activity.AddPhotosActivity;

import selnotia.koudaits.R;

/**
 * 添加图片
 */
class PostedNewPhotosClickListener implements View.OnClickListener {
    final PostedNewActivity activity;
    PostedNewPhotosClickListener(PostedNewActivity a){activity=a;}
    @Override
    public void onClick(View v) {
        // A showing add-photo popup is dismissed and the field cleared first, so it does not stay
        // over the posting screen while the picker opens.
        if(activity.popupWindow!=null && activity.popupWindow.isShowing()){
            activity.popupWindow.dismiss();
            activity.popupWindow=null;
        }
        Intent intent=new Intent();
        intent.setClass(activity, AddPhotosActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.dialog_enter, 0);
    }
}
