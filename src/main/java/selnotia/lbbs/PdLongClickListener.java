/*
 * Lets a manager long-press a sub-channel and, after confirming in a MessageDialog, unlink it.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.AdapterView;

import selnotia.widget.MessageDialog;

/**
 * 管理者长按子版块：确认后取消关联。
 */
class PdLongClickListener implements AdapterView.OnItemLongClickListener {
	final LbbsMainCardListActivity activity;

	PdLongClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// Returning false for non-managers or bad positions leaves the long press unconsumed.
		if (!activity.canManage || activity.kindItems == null || pos < 0 || pos >= activity.kindItems.size())
			return false;
		LbbsNewsActivity.NewsItem item = activity.kindItems.get(pos);
		// The dialog is built once and reused, and each long press sets its title, message and
		// buttons again.
		if (activity.netPdDialog == null)
			activity.netPdDialog = MessageDialog.create(activity);
		activity.netPdDialog.setTitle("子版块")
				.setMessage("取消关联子版块#" + item.kind + "#？")
				.setButton(1, new CardNetPdDelClickListener(activity, item))
				.setButton(4, null)
				.show();
		return true;
	}
}
