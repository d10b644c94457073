/*
 * Replaces allItems with the list handed over by the cacher; sortAndShow then rebuilds what the
 * list shows from it.
 */
package selnotia.pindao;

import java.util.ArrayList;

/**
 * 云同步换来了新的频道列表：重新排序显示。
 */
class ListChangedListener implements PindaoInfoCacher.PindaoListListener {
	final PindaoDGCActivity activity;

	ListChangedListener(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onListChanged(ArrayList<PindaoInfo2> pindaoList) {
		activity.allItems = pindaoList;
		activity.sortAndShow();
	}
}
