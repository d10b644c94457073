/*
 * Runs from the search dialog's button and switches the attention list to search results for the
 * entered key.
 */
package selnotia.post;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 搜索框里点“搜索”：切到搜索模式，从第一页搜起；没输入就提示。
 */
class SearchKeyListener implements View.OnClickListener {
	final DFMHPindaoJiaAttentionActivity activity;
	final EditText input;

	SearchKeyListener(DFMHPindaoJiaAttentionActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(View v) {
		// Trimming makes input of only spaces count as empty. For example, "  " gives length 0,
		// which shows the toast and leaves searchKey and listMode unchanged.
		String key = input.getText().toString().trim();
		if (key.length() == 0) {
			Toast.makeText(activity, "请您输入正确的搜索关键词", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.searchKey = key;
		// Mode 2 is search mode. resetList then requestPage start again from the first page.
		activity.listMode = 2;
		activity.resetList();
		activity.requestPage();
	}
}
