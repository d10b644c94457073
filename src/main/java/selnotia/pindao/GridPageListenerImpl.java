/*
 * DragGrid calls showPage with a page index. The scroll layout moves first, then setPage updates
 * the page number, so both hold the same index.
 */
package selnotia.pindao;

import com.ljp.laucher.util.DragGrid;

/**
 * 翻到某一页：滚动到那一页并更新页码。
 */
class GridPageListenerImpl implements DragGrid.PageListener {
	final PindaoActivity activity;

	GridPageListenerImpl(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void showPage(int page) {
		activity.scrollLayout.scrollToPage(page);
		activity.setPage(page);
	}
}
