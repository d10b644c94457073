/*
 * Connects the drag grid to PindaoActivity's per-page item lists. A move edits pageItems,
 * regathers the flat items list, writes it to the cache and refreshes every grid adapter. The
 * other callbacks look up adapters, views and slots by page index, checked against
 * LauncherConfig.pageCount.
 */
package selnotia.pindao;

import android.view.View;

import com.ljp.laucher.util.DragGrid;
import com.ljp.laucher.util.LauncherConfig;

import selnotia.koudaits.R;

class PindaoDragListener implements DragGrid.OnItemChangeListener {

    final PindaoActivity activity;

    PindaoDragListener(final PindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemMoved(int srcPage, int srcPos, int targetPage, int targetPos) {
        // Negative positions are ignored, leaving every list untouched.
        if (srcPos < 0 || targetPos < 0)
            return;
        // The item is taken from page srcPage and inserted at targetPos of page targetPage.
        PindaoInfo2 item = activity.pageItems.get(srcPage).remove(srcPos);
        activity.pageItems.get(targetPage).add(targetPos, item);
        // collectItems runs before the cache write, which stores activity.items.
        activity.collectItems();
        // 存缓存
        activity.pindaoStore.updatePindaoList(activity.items);
        update(false, true, false);
    }

    public int getFirstEmptyPosition() {
        int curPageIndex = LauncherConfig.currentPage;
        // An out-of-range current page falls back to slot 0.
        if (curPageIndex >= LauncherConfig.pageCount || curPageIndex < 0) {
            return 0;
        }
        return ((PindaoAdapter) activity.grids.get(curPageIndex).getAdapter()).getFirstEmptyPosition();
    }

    public PindaoAdapter getPageAdapter(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < LauncherConfig.pageCount) {
            return (PindaoAdapter) activity.grids.get(pageIndex).getAdapter();
        }
        return null;
    }

    public void setItemHidden(int pageIndex, int position, boolean hidden) {
        // Positions are limited to 0..5, a fixed six slots per page, whatever the page list's
        // size.
        if (pageIndex >= 0 && pageIndex < LauncherConfig.pageCount && position >= 0 && position < 6)
            activity.pageItems.get(pageIndex).get(position).hidden = hidden;
    }

    @Override
    public void update(boolean needResetAll, boolean updateAdapter, boolean updatePager) {
        // Steps run in order: regather items, clear every hidden flag, rebuild pages with the
        // current page clamped, then always notify each grid adapter.
        if (needResetAll)
            activity.collectItems();
        if (updateAdapter) {
            for (int idx = 0; idx < activity.items.size(); idx++)
                activity.items.get(idx).hidden = false;
        }
        if (updatePager) {
            int curPageIndex = LauncherConfig.currentPage;
            // E.g. currentPage 3 with pageCount 3 is clamped to page 2 before rebuilding.
            if (LauncherConfig.currentPage >= LauncherConfig.pageCount)
                curPageIndex = LauncherConfig.pageCount - 1;
            activity.rebuildPages();
            activity.rebuildViews();
            LauncherConfig.currentPage = curPageIndex;
            activity.scrollLayout.scrollToPage(curPageIndex);
        }
        for (int i = 0; i < activity.grids.size(); i++)
            ((PindaoAdapter) activity.grids.get(i).getAdapter()).notifyDataSetChanged();
    }

    public View getItemView(int srcPage, int srcPos) {
        if (srcPage >= 0 && srcPage < LauncherConfig.pageCount)
            return activity.grids.get(srcPage).getChildAt(srcPos);
        return null;
    }

    public void onEditMode() {
        activity.showTips(activity.getString(R.string.lbbs_edit_pindao_list));
    }

}
