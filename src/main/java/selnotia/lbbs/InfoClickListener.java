/*
 * Opens the channel's edit screen for managers, expecting a result with request code 2, and the
 * read-only view screen for everyone else.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * “资料”：管理者编辑频道（请求码 2），其他人查看频道资料。
 */
class InfoClickListener implements View.OnClickListener {
	final LbbsMainActivity activity;

	InfoClickListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, activity.isManager ? LbbsEditActivity.class : LbbsViewActivity.class);
		// Both screens get the channel id and its pm value as extras.
		intent.putExtra("kind_id", activity.kindId);
		intent.putExtra("pm", activity.kindPm);
		if (activity.isManager)
			activity.startActivityForResult(intent, 2);
		else
			activity.startActivity(intent);
	}
}
