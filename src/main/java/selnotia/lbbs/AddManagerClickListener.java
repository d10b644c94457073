/*
 * Opens the set-manager screen for this board with its kind_id and kind. The reply comes back
 * under request code 100 to the activity's onActivityResult.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * 添加管理员：打开“设置管理员”（请求码 100，设置成功回来后重新加载）。
 */
class AddManagerClickListener implements View.OnClickListener {
	final LbbsMainMemsActivity activity;

	AddManagerClickListener(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LbbsMainMemSetManagerActivity.class);
		intent.putExtra("kind_id", activity.kindId);
		intent.putExtra("kind", activity.kindName);
		activity.startActivityForResult(intent, 100);
	}
}
