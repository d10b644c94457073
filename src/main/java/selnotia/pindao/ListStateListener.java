/*
 * Swaps the activity's items for the new list, then rebuilds pages, refreshes the grid and asks
 * for news counts, in that order, so the counts land on the new items.
 */
package selnotia.pindao;

import com.ljp.laucher.util.LauncherConfig;

import java.util.ArrayList;

/**
 * 云同步换来了新的频道列表：重新分页并刷新格子。
 */
class ListStateListener implements PindaoInfoCacher.PindaoListListener {
	final PindaoActivity activity;

	ListStateListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onListChanged(ArrayList<PindaoInfo2> pindaoList) {
		// 编辑中的列表不被覆盖
		if (pindaoList == null || LauncherConfig.editMode)
			return;
		activity.items = pindaoList;
		activity.rebuildPages();
		// Passes the same three flags as PindaoDeleteClickListener uses after rebuildPages.
		activity.gridItemChangeListener.update(false, true, true);
		activity.requestNews();
	}
}
