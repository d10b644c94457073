/*
 * The title bar's back button finishes the news activity, leaving it for the previous screen.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的返回。
 */
class ReturnClickListener implements View.OnClickListener {
	final LbbsNewsActivity activity;

	ReturnClickListener(LbbsNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
