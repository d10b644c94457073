/*
 * Confirm in the delete dialog calls deleteMessage for the item this listener holds; the button
 * index passed in is ignored.
 */
package selnotia.sns;

import android.content.DialogInterface;

/**
 * 确认删除一条系统消息。
 */
class DeleteDialogListener implements DialogInterface.OnClickListener {
	final UserSysMsgActivity activity;
	final SysMsgItem item;

	DeleteDialogListener(UserSysMsgActivity activity, SysMsgItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteMessage(item);
	}
}
