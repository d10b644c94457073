/*
 * Handles the reply to a screenshot comment. When ret is true it shows a success message and
 * closes the comment dialog. Otherwise the reason goes into the dialog's status view and a
 * message, and the dialog stays open.
 */
package selnotia.post;

import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONObject;

import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/** 截图评论发表的返回 {ret, reply_id, msg}。 */
class ReplyPostCallback extends CachedRequest<String> {
    final MoreInfoWebViewActivity activity;
    final Dialog dialog;
    final TextView statusView;

    ReplyPostCallback(MoreInfoWebViewActivity activity, Dialog dialog, TextView statusView) {
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
    }

    @Override
    public void onSuccess(HttpResponse2<String> responseInfo) {
        // The CachedRequest handling runs first, before this class parses the body.
        super.onSuccess(responseInfo);
        // Stays null when the body is not valid JSON, which sends the reply to the failure branch.
        JSONObject json = null;
        try {
            json = new JSONObject(responseInfo.result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json != null && json.optBoolean("ret")) {
            activity.showMessage("评论成功");
            dialog.dismiss();
        } else {
            // If the body did not parse, the fixed failure text is used. If it parsed but has no
            // msg, optString gives an empty string.
            String msg = json != null ? json.optString("msg") : "评论失败";
            statusView.setText(msg);
            activity.showMessage(msg);
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        // A request failure only writes the prefixed reason to the status view. No message is
        // shown and the dialog is not dismissed.
        statusView.setText("评论失败：" + msg);
    }
}
