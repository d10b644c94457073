/*
 * Opens LbbsMainMemsActivity with the activity's kindId and kind fields under the extras "kind_id"
 * and "kind"; it is a plain start with no result expected.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * 查看本频道的粉丝和管理员。
 */
class MemClickListener implements View.OnClickListener {
	final LbbsPostListActivity activity;

	MemClickListener(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LbbsMainMemsActivity.class);
		intent.putExtra("kind_id", activity.kindId);
		intent.putExtra("kind", activity.kind);
		activity.startActivity(intent);
	}
}
