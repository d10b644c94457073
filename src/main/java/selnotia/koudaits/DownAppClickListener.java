package selnotia.koudaits;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the community's own app download address (app_url) in the browser.
 */
class DownAppClickListener implements View.OnClickListener {
	final HuashuoShequnMainActivity activity;

	DownAppClickListener(HuashuoShequnMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.appUrl != null && activity.appUrl.length() > 0)
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.appUrl)));
	}
}
