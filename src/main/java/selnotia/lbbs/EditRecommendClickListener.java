/*
 * Click handler that calls recommend on the channel edit activity.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 推荐这个频道。
 */
class EditRecommendClickListener implements View.OnClickListener {
	final LbbsEditActivity activity;

	EditRecommendClickListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.recommend();
	}
}
