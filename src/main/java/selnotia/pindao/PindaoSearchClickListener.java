/*
 * Starts a search from the typed text. Input that is blank after trimming only shows a prompt.
 * Otherwise the keyword is stored on the activity, the old results are cleared, and loading
 * begins.
 */
package selnotia.pindao;

import android.view.View;
import android.widget.Toast;

/**
 * 搜索按钮：按输入的关键词从第一页搜起；没输入就提示。
 */
class PindaoSearchClickListener implements View.OnClickListener {
	final DGCPindaoSearchActivity activity;

	PindaoSearchClickListener(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String key = activity.keyView.getText().toString().trim();
		if (key.length() == 0) {
			Toast.makeText(activity, "请输入频道名称或者频道ID", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.keyword = key;
		activity.clearList();
		activity.loadMore();
	}
}
