/*
 * A dialog button listener that leaves edit mode and replaces the activity's items with the list
 * loaded from pindaoStore. It then rebuilds the pages, signals the grid change listener and
 * rechecks state.
 */
package selnotia.pindao;

import android.content.DialogInterface;

import com.ljp.laucher.util.LauncherConfig;

/**
 * 退出编辑时选“取消”：丢掉没存的改动，重新读出存下的列表。
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	final PindaoActivity activity;

	CancelDialogListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// editMode is a static field on LauncherConfig, so this clears it for all code that reads
		// it.
		LauncherConfig.editMode = false;
		activity.items = activity.pindaoStore.loadPindaoList();
		activity.rebuildPages();
		activity.gridItemChangeListener.update(false, true, true);
		activity.checkState();
	}
}
