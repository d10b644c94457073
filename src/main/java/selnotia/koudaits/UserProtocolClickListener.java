/*
 * Shows a tips dialog with the user protocol tip text and url, both read from string resources at
 * click time; the "0" argument is passed through unchanged.
 */
package selnotia.koudaits;

import android.view.View;

import selnotia.widget.DialogHelper;

class UserProtocolClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	UserProtocolClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		String tips = activity.getString(R.string.huashuo_user_protocol_tips);
		String url = activity.getString(R.string.huashuo_user_protocol);
		
		DialogHelper.getInstance(activity).showTipsDialog(tips, "0", url);
	}
}
