/*
 * Bound to one member when the card is built, it opens the system SMS composer through an
 * ACTION_SENDTO intent with an smsto: URI.
 */
package selnotia.circle;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import selnotia.adapter.CircleMember;

/**
 * 成员名片的“短信”：用系统短信给他的手机号写短信。
 */
class SmsClickListener implements View.OnClickListener {
    final CircleUsersActivity activity;
    final CircleMember user;

    SmsClickListener(CircleUsersActivity activity, CircleMember user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // String concatenation turns a null phone into the text "null", so the URI is still built.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + user.phone)));
    }
}
