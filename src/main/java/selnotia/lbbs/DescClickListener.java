/*
 * Opens LbbsViewActivity for the current channel, passing the activity's kindId as the kind_id
 * extra and asking for no result back.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * 点频道简介：打开频道资料页。
 */
class DescClickListener implements View.OnClickListener {
	final LbbsMainCardListActivity activity;

	DescClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LbbsViewActivity.class);
		intent.putExtra("kind_id", activity.kindId);
		activity.startActivity(intent);
	}
}
