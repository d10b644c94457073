/*
 * Hides the tapped red-dot view itself, then opens PindaoTjActivity.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;

/**
 * 推荐频道的红点：点后隐藏红点，打开推荐频道。
 */
class RedTipsListener implements View.OnClickListener {
	final PindaoActivity activity;

	RedTipsListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		v.setVisibility(View.GONE);
		activity.startActivity(new Intent(activity, PindaoTjActivity.class));
	}
}
