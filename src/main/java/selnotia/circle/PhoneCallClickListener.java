/*
 * Opens the dialer with the bound phone number filled in.
 */
package selnotia.circle;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 申请人的手机号：填入拨号界面，由用户确认后再拨。
 */
class PhoneCallClickListener implements View.OnClickListener {
    final CircleCheckUserActivity activity;
    final String phone;

    PhoneCallClickListener(CircleCheckUserActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL only fills in the number. Unlike ACTION_CALL it places no call and needs no
        // call permission.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
