/*
 * Leaves edit mode and commits the edited items to the store.
 */
package selnotia.pindao;

import android.content.DialogInterface;

import com.ljp.laucher.util.LauncherConfig;

/**
 * 退出编辑时选“保存”：存下并云同步改过的列表。
 */
class SaveDialogListener implements DialogInterface.OnClickListener {
	final PindaoActivity activity;

	SaveDialogListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LauncherConfig.editMode = false;
		// The edited items are committed before the upload below.
		activity.pindaoStore.updatePindaoList(activity.items);
		// 用户确认的保存总要上传一次
		activity.pindaoStore.saved = false;
		activity.pindaoStore.saveUserList();
		// Afterwards it refreshes the grid and rechecks the activity state against the committed
		// list.
		activity.gridItemChangeListener.update(false, true, true);
		activity.checkState();
	}
}
