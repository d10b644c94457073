/*
 * Builds one intent carrying kind_id and pm for whichever screen the admin flag selects; only the
 * admin path uses startActivityForResult, so only edits report back under request code 2.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * 点频道图标：管理者编辑频道（请求码 2），其他人查看频道资料。
 */
class LogoClickListener implements View.OnClickListener {
	final LbbsPostListActivity activity;

	LogoClickListener(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, activity.admin ? LbbsEditActivity.class : LbbsViewActivity.class);
		intent.putExtra("kind_id", activity.kindId);
		intent.putExtra("pm", activity.pm);
		if (activity.admin)
			activity.startActivityForResult(intent, 2);
		else
			activity.startActivity(intent);
	}
}
