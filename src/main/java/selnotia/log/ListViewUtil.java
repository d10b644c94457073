/*
 * Sets a ListView's layout height to the total height of all its rows plus the dividers between
 * them. Rows are either measured one by one or given a fixed height, and both paths finish in
 * setHeight. It does nothing when the list has no adapter.
 */
package selnotia.log;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView 要按行数设定高度才能全部显示。
 */
public class ListViewUtil {

	/**
	 * 量出每一行的高度，把 list 高度设为各行与分隔线之和。
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A spec value of 0 means UNSPECIFIED, so each row reports the height it wants. Each
			// row view is newly created here, with no view reused.
			item.measure(0, 0);
			total += item.getMeasuredHeight();
		}
		setHeight(listView, total);
	}

	/**
	 * 每行 itemHeight 像素。
	 */
	public static void setListHeight(ListView listView, int itemHeight) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		setHeight(listView, itemHeight * adapter.getCount());
	}

	static void setHeight(ListView listView, int rowsHeight) {
		// The adapter is read again here, so callers must check it for null first.
		int count = listView.getAdapter().getCount();
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers come only between rows: 5 rows of 40px with a 2px divider give 200 + 4*2 = 208,
		// and an empty list gets 0.
		params.height = rowsHeight + listView.getDividerHeight() * (count > 0 ? count - 1 : 0);
		listView.setLayoutParams(params);
	}
}
