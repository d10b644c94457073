/*
 * On a long press in the manager list, checks that the viewer's memberRole is 0 and that the
 * pressed entry has pm 2, then shows a confirm dialog whose first button runs
 * ManagerDelClickListener for that item. The requester, its listener and the dialog are created
 * together on first use and kept on the activity for reuse.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.AdapterView;

import selnotia.http.HttpRequester;
import selnotia.pindao.VisitorItem;
import selnotia.widget.MessageDialog;

/**
 * 频道主长按一位管理员（管）：确认后取消他的管理员身份。
 */
class MemberLongClickListener implements AdapterView.OnItemLongClickListener {
	final LbbsMainMemsActivity activity;

	MemberLongClickListener(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// Returning false when a check fails leaves the long press unconsumed.
		if (activity.memberRole != 0 || activity.managerList == null || pos < 0 || pos >= activity.managerList.size())
			return false;
		VisitorItem item = activity.managerList.get(pos);
		// Only entries with pm 2 can be removed this way; any other entry falls through with
		// false.
		if (item.pm != 2)
			return false;
		// The dialog is created in the same branch as the requester, so after the first pass both
		// exist.
		if (activity.managerRequester == null) {
			activity.managerRequester = new HttpRequester(activity);
			activity.managerRequester.setListener(activity.managerListener);
			activity.managerDialog = MessageDialog.create(activity);
		}
		activity.managerDialog.setTitle("取消管理员")
				.setMessage("取消" + item.name + "在频道#" + activity.kindName + "#的管理员身份？")
				.setButton(1, new ManagerDelClickListener(activity, item))
				.setButton(4, null)
				.show();
		return true;
	}
}
