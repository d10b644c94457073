/*
 * Bound to one notice when its row is built, it starts an ACTION_SENDTO intent whose smsto: URI
 * carries the publisher's phone.
 */
package selnotia.circle;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 公告的“短信”：用系统短信给发布人的手机号写短信。
 */
class SmsListener implements View.OnClickListener {
    final CircleNoticeActivity activity;
    final CircleNotice notice;

    SmsListener(CircleNoticeActivity activity, CircleNotice notice) {
        this.activity = activity;
        this.notice = notice;
    }

    @Override
    public void onClick(View v) {
        // A null phone becomes the literal text "null" in the URI through string concatenation.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + notice.phone)));
    }
}
