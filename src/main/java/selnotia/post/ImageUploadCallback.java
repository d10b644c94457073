/*
 * Reports progress and the outcome of one screenshot upload started by
 * MoreInfoWebViewActivity.uploadImage. While the upload runs, the progress view shows the sent
 * fraction as a whole percent. When the server's JSON reply accepts the image, the returned image
 * id goes to publishReply, which posts the comment as a reply. A rejected upload shows the server
 * message, and a failed request shows a toast. Each instance is bound to one screenshot dialog's
 * views.
 */
package selnotia.post;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.CommUpImgApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

class ImageUploadCallback extends CachedRequest<String> {
    final MoreInfoWebViewActivity activity;
    final TextView progressView;
    final TextView statusView;
    final Dialog dialog;
    final EditText commentInput;

    ImageUploadCallback(MoreInfoWebViewActivity activity,
                        TextView progressView, TextView statusView,
                        Dialog dialog, EditText commentInput) {
        this.activity = activity;
        this.progressView = progressView;
        this.statusView = statusView;
        this.dialog = dialog;
        this.commentInput = commentInput;
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);

        if (isUploading) {
            // Multiplying by 1.0 forces floating division, because integer division would give 0
            // until the upload ends; with 512 of 2048 bytes sent, 0.25 formats as "25%".
            String text = activity.percentFormat.format(1.0 * current / total);
            progressView.setText(text);
        }

    }

    @Override
    public void onSuccess(HttpResponse2<String> responseInfo) {
        super.onSuccess(responseInfo);

        Logger.log("img upload " + responseInfo.result);

        Gson gson = new Gson();
        // The server reply is parsed into CommUpImgApi, and its ret flag picks the branch below.
        CommUpImgApi commUpImgApi = gson.fromJson(responseInfo.result, CommUpImgApi.class);

        if (commUpImgApi.isRet()) {

            String md5 = commUpImgApi.getImg_id();
            statusView.setText("正在发表中...");
            // The status text is switched before the reply request starts, so the dialog shows the
            // second stage while it runs.
            activity.publishReply(md5, dialog, commentInput, statusView);

        } else {
            // Concatenating with "" turns a null message into the text "null" on the status view.
            statusView.setText("" + commUpImgApi.getMsg());
            activity.showMessage(commUpImgApi.getMsg());
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        // Only a toast is shown here; the status view keeps its last text.
        Toast.makeText(activity.context, msg, Toast.LENGTH_SHORT).show();
    }
}
