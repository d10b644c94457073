package selnotia.basic;

import android.view.View;

/**
 * Logs in with the dialog's phone and password; the dialog closes once that succeeds.
 */
class LoginClickListener implements View.OnClickListener {
	final UdpImActivity activity;

	LoginClickListener(UdpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.checkLoginInput())
			activity.loginDialog.dismiss();
	}
}
