/*
 * Starts LbbsNetPdAddActivity with the board's kind_id and kind. Request code 100 identifies the
 * reply when it returns to the card list's onActivityResult.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * 添加子版块：打开搜索关联页（请求码 100，回来后刷新）。
 */
class AddPdClickListener implements View.OnClickListener {
	final LbbsMainCardListActivity activity;

	AddPdClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LbbsNetPdAddActivity.class);
		intent.putExtra("kind_id", activity.kindId);
		intent.putExtra("kind", activity.kind);
		activity.startActivityForResult(intent, 100);
	}
}
