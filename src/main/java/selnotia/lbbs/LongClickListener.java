/*
 * Handles a long press by turning the list position into a data index, and returns true so the
 * event is consumed.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.AdapterView;

/**
 * 长按搜索到的用户：和点击一样弹出“设置管理员”。
 */
class LongClickListener implements AdapterView.OnItemLongClickListener {
	final LbbsMainMemSetManagerActivity activity;

	LongClickListener(LbbsMainMemSetManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// The list position counts header rows, so the header count is subtracted first; e.g. with
		// one header, position 3 becomes item 2.
		activity.showOperationDialog(pos - activity.listView.getHeaderViewsCount());
		return true;
	}
}
