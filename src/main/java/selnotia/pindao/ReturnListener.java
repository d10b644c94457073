/*
 * Closes the channel members screen when the title-bar back button is tapped.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 标题栏的返回：关掉频道道友页。
 */
class ReturnListener implements View.OnClickListener {
	final PindaoMemsActivity activity;

	ReturnListener(PindaoMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
