package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class RefreshClickListener8 implements View.OnClickListener {
	final LbbsEditActivity activity;

	RefreshClickListener8(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadStarted = false;
		activity.loadInfo();
	}
}
