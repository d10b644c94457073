/*
 * Builds a text/plain ACTION_SEND intent from the share screen's content field and opens it in a
 * chooser titled cs_share_title.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

/**
 * "更多平台": hands the share text to the system's share chooser.
 */
class MoreShareLogoClickListener implements View.OnClickListener {
	final UserRegistShareAppActivity activity;

	MoreShareLogoClickListener(UserRegistShareAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String message = activity.contentEdit.getText().toString();
		// Text of 10 characters or fewer is replaced by share_friend_info; for example, a
		// 4-character entry is not sent as typed.
		if (message.length() <= 10)
			message = activity.getString(R.string.share_friend_info);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.cs_share_title)));
	}
}
