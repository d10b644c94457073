/*
 * Opens a text-message composer addressed to the phone number held on the bound message.
 */
package selnotia.circle;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * “发送短信”：用系统短信给发言人名片上的手机号写短信。
 */
class MsgSmsClickListener implements View.OnClickListener {
    final CircleMsgActivity activity;
    final CircleMessage msg;

    MsgSmsClickListener(CircleMsgActivity activity, CircleMessage msg) {
        this.activity = activity;
        this.msg = msg;
    }

    @Override
    public void onClick(View v) {
        // ACTION_SENDTO with an smsto: URI only opens a composer with the number filled in.
        // Nothing is sent until the user sends it.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + msg.phone)));
    }
}
