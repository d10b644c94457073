/*
 * Handles a tap in the side menu. It maps the row to a tab index, clears news markers for the 动态,
 * 朋友 and 设置 tabs, then hides the menu and shows the chosen tab.
 */
package selnotia.koudaits;

import android.view.View;
import android.widget.AdapterView;

class HuashuoMenuItemClickListener implements AdapterView.OnItemClickListener {
	final HuashuoViewMenuActivity activity;

	HuashuoMenuItemClickListener(HuashuoViewMenuActivity a) {
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows come before the tabs, so with one header the row at position 3 is tab 2.
		activity.currentTabIndex = position - activity.menuList.getHeaderViewsCount();
		if (activity.currentTabIndex == activity.tabTitles.length - 1) {
			// After finish() is requested, the code below still runs, so the menu is still hidden
			// and the last tab shown.
			activity.finish();
		}
		if (activity.tabTitles[activity.currentTabIndex].equals("动态")
				|| activity.tabTitles[activity.currentTabIndex].equals("朋友")
				|| activity.tabTitles[activity.currentTabIndex].equals("设置")) {
			activity.tabHasNews[activity.currentTabIndex] = false;
			activity.notifyMenuChanged();
			if (AppState.notifyCenter != null) {
				if (activity.tabTitles[activity.currentTabIndex].equals("动态")) {
					// notifyTab records whether feed count 11 was above zero before that count is
					// reset.
					activity.notifyTab = AppState.notifyCenter.getFeedCount(11) > 0;
					AppState.notifyCenter.setNewsCount(11, 0);
				} else if (activity.tabTitles[activity.currentTabIndex]
						.equals("朋友")) {
					AppState.notifyCenter.setNewsCount(2, 0);
					AppState.notifyCenter.setNewsCount(1, 0);
					AppState.notifyCenter.setNewsCount(0, 0);
				} else if (activity.tabTitles[activity.currentTabIndex]
						.equals("设置")) {
					AppState.notifyCenter.setNewsCount(13, 0);
				}
			}
			// Sent even when AppState.notifyCenter is null, after the tab flag is cleared.
			NotifyCenter.sendNewsNotifyBroadcast(activity);
		}
		activity.hideMenu();
		activity.showTab(activity.tabTitles[activity.currentTabIndex]);
	}
}
