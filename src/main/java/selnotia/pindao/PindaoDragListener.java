package selnotia.pindao;

import android.view.View;

import com.ljp.laucher.util.DragGrid;
import com.ljp.laucher.util.LauncherConfig;

import selnotia.koudaits.R;

/**
 * Connects DragGrid to the activity's per-page item lists.
 */
class PindaoDragListener implements DragGrid.GridItemChangeListener {

    final PindaoActivity activity;

    PindaoDragListener(final PindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemMoved(int srcPage, int srcPos, int targetPos, int offset, DragGrid.MoveItemHandler handlerMoveItem) {
        if (srcPos < 0 || targetPos < 0)
            return;
        // The item is taken from page srcPage - offset and inserted into srcPage. With a positive
        // offset, it goes after targetPos rather than at it.
        PindaoInfo2 pI_1 = activity.pages.get(srcPage - offset).remove(srcPos);
        if (offset > 0)
            activity.pages.get(srcPage).add(targetPos + 1, pI_1);
        else
            activity.pages.get(srcPage).add(targetPos, pI_1);
        // allItems is rebuilt from pages and saved, so the new order survives a restart.
        activity.syncAllItems();
        // 存缓存
        activity.pindaoStore.updatePindaoList(activity.allItems);
        if (handlerMoveItem != null)
            handlerMoveItem.onMoveFinished();
    }

    @Override
    public int getFirstEmptyPosition() {
        int curPageIndex = LauncherConfig.currentPage;
        if (curPageIndex >= LauncherConfig.pageCount || curPageIndex < 0) {
            return 0;
        }
        int idx = ((PindaoAdapter) activity.gridViews.get(curPageIndex).getAdapter()).getFirstEmptyPosition();
        return idx;
    }

    @Override
    public PindaoAdapter getPageAdapter(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < LauncherConfig.pageCount) {
            return (PindaoAdapter) activity.gridViews.get(pageIndex).getAdapter();
        }
        return null;
    }

    @Override
    public void setItemHidden(int pageIndex, int position, boolean hidden) {
        // Only positions 0 to 5 on an existing page are accepted. Other positions are ignored.
        if (pageIndex >= 0 && pageIndex < LauncherConfig.pageCount && position >= 0 && position < 6)
            activity.pages.get(pageIndex).get(position).hidden = hidden;
    }

    @Override
    public void shiftItems(int srcPosition, int targetPosition) {
        int curPageIndex = LauncherConfig.currentPage;
        activity.gridViews.get(curPageIndex).shiftItems(srcPosition, targetPosition);
    }

    @Override
    public void restoreItems(int srcPosition, int targetPosition) {
        int curPageIndex = LauncherConfig.currentPage;
        activity.gridViews.get(curPageIndex).restoreItems(srcPosition, targetPosition);
    }

    @Override
    public void refresh(boolean needResetAll, boolean updateAdapter, boolean updatePager) {
        if (needResetAll)
            activity.syncAllItems();
        if (updateAdapter) {
            // Clears the hidden flags set during a drag, so every item shows again.
            for (int idx = 0; idx < activity.allItems.size(); idx++)
                activity.allItems.get(idx).hidden = false;
        }
        if (updatePager) {
            int curPageIndex = LauncherConfig.currentPage;
            // Clamped before the rebuild so the pager returns to a page that exists. For example,
            // currentPage 3 with pageCount 3 becomes 2.
            if (LauncherConfig.currentPage >= LauncherConfig.pageCount)
                curPageIndex = LauncherConfig.pageCount - 1;
            activity.rebuildPages();
            activity.rebuildGrids();
            LauncherConfig.currentPage = curPageIndex;
            activity.pager.scrollToPage(curPageIndex);
        }
        for (int i = 0; i < activity.gridViews.size(); i++)
            ((PindaoAdapter) activity.gridViews.get(i).getAdapter()).notifyDataSetChanged();
    }

    @Override
    public View getItemView(int srcPage, int srcPos) {
        if (srcPage >= 0 && srcPage < LauncherConfig.pageCount)
            return activity.gridViews.get(srcPage).getChildAt(srcPos);
        return null;
    }

    @Override
    public void onEditMode() {
        activity.showMessage(activity.getString(R.string.lbbs_edit_pindao_list));
    }

}
