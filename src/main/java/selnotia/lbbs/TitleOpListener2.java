package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class TitleOpListener2 implements View.OnClickListener {
	final LbbsMainPostsActivity activity;

	TitleOpListener2(LbbsMainPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchData();
	}
}
