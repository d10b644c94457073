/*
 * Opens the recommended-channel screen from the tip. It hides the tip through the activity's
 * hideTips, not by hiding the tapped view.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;

/**
 * 点“推荐频道”的提示：收起提示，打开推荐频道。
 */
class RecommendTipsListener implements View.OnClickListener {
	final PindaoActivity activity;

	RecommendTipsListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideTips();
		activity.startActivity(new Intent(activity, PindaoTjActivity.class));
	}
}
