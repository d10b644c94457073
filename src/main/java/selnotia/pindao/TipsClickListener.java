/*
 * Hides the tapped tip view itself and opens PindaoTjActivity.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;

/**
 * 点“推荐频道”的提示：收起提示，打开推荐频道。
 */
class TipsClickListener implements View.OnClickListener {
	final PindaoDGCActivity activity;

	TipsClickListener(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
		activity.startActivity(new Intent(activity, PindaoTjActivity.class));
	}
}
