/*
 * Handles a tap in the title-bar popup menu, matching the tapped item by its display name. The
 * popup is dismissed first. Screenshot comment requires a stored phone number (otherwise it opens
 * login) and a postId; it then captures the screen and shows a dialog whose comment area starts
 * the upload through ShotCommentClickListener. Screenshot share passes the capture's path to the
 * share dialog, copy URL puts pageUrl on the clipboard, and share URL shares without a local
 * image.
 */
package selnotia.post;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.UserLoginActivity;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.util.DeviceUtil;

import selnotia.koudaits.R;

import java.io.File;

class MoreMenuItemClickListener implements AdapterView.OnItemClickListener {
    final MoreInfoWebViewActivity activity;

    MoreMenuItemClickListener(MoreInfoWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        activity.dismissPopup();
        ItemEntity e = (ItemEntity) parent.getAdapter().getItem(position);

        // These names must match the ones built in showMoreMenu; an unmatched name does nothing.
        if (e.getItemName().equals("截图评论")) {

            // A null phone number is taken to mean the user is not logged in.
            if (AppPreferences.getInstance().getPhoneNum() == null) {
                activity.showMessage("请先登录");
                activity.startActivity(new Intent(activity.context, UserLoginActivity.class));
            } else {
                // postId is null when the page was opened without extras or its bundle had no
                // post_id.
                if (activity.postId == null) {
                    activity.showMessage("缺少必要的参数,请重新进入");
                } else {
                    File f = activity.captureScreen();

                    final Dialog dialog = new Dialog(activity.context, R.style.Theme_dialog);
                    dialog.setContentView(R.layout.screen_shot_layout);

                    ImageView imageView = (ImageView) dialog.findViewById(R.id.iv);
                    imageView.setImageURI(Uri.fromFile(f));

                    LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.comment_ll);
                    TextView commentTV = (TextView) dialog.findViewById(R.id.comment_btn_tv);
                    TextView uploadTV = (TextView) dialog.findViewById(R.id.progress_tv);
                    final EditText commentET = (EditText) dialog.findViewById(R.id.comment_et);


                    // The listener receives this listener, not the activity, along with the
                    // dialog, the screenshot file and the dialog's views.
                    ll.setOnClickListener(new ShotCommentClickListener(this, dialog, f, commentTV, uploadTV, commentET));

                    dialog.show();
                }

            }

        } else if (e.getItemName().equals("截图分享")) {
            File f = activity.captureScreen();
            // The absolute path makes the share use the local screenshot instead of the server
            // logo.
            activity.showShareDialog(null,false,true,f.getAbsolutePath());
        } else if (e.getItemName().equals("复制网址")) {
            String clipinfo = activity.pageUrl;
            DeviceUtil.copyToClipboard(clipinfo, activity.context);
            Toast.makeText(activity.context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
        }
        else if(e.getItemName().equals("分享网址")) {
            // A null path makes showShareDialog fall back to the logo image URL.
            activity.showShareDialog(null,false,true, null);
        }
    }
}
