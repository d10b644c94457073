package selnotia.lbbs;

import android.view.View;

/**
 * 推荐这个频道。
 */
class SubmitClickListener2 implements View.OnClickListener {
	final LbbsEditActivity activity;

	SubmitClickListener2(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.recommend();
	}
}
