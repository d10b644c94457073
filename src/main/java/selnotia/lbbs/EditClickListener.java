/*
 * Chooses the screen by canManage: managers get LbbsEditActivity started for a result with request
 * code 2 and pmLevel as pm, everyone else gets LbbsViewActivity with only kind_id.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * 管理者进入编辑频道（请求码 2，结果里带 edit=true），其他人查看频道资料。
 */
class EditClickListener implements View.OnClickListener {
	final LbbsMainCardListActivity activity;

	EditClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.canManage) {
			Intent intent = new Intent(activity, LbbsEditActivity.class);
			intent.putExtra("kind_id", activity.kindId);
			intent.putExtra("pm", activity.pmLevel);
			// Request code 2 is what the card-list activity's result handling sees when the edit
			// screen returns.
			activity.startActivityForResult(intent, 2);
		} else {
			Intent intent = new Intent(activity, LbbsViewActivity.class);
			intent.putExtra("kind_id", activity.kindId);
			activity.startActivity(intent);
		}
	}
}
