package selnotia.koudaits;

import android.view.View;
import android.widget.TabHost;

import selnotia.log.Logger;

/**
 * Normal tab change listener
 */
class MenuTabChangeListener implements TabHost.OnTabChangeListener {
    final HuashuoViewMenuActivity activity;

    MenuTabChangeListener(HuashuoViewMenuActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onTabChanged(String tabId) {
            Logger.log(HuashuoViewMenuActivity.TAG, "tab-item:"+tabId);
            activity.showTab(tabId);
            if(tabId.equals("朋友")) {
            }
            // Hides the unread mark of the tab just shown.
            int tabIndex = HuashuoViewMenuActivity.indexOfTab(tabId);
            activity.hideUnreadBadge(tabIndex);

            // The first two changes only count up tabChangeCount; from the third on, that tab's cached
            // view is hidden.
            if(activity.tabChangeCount <= 1) {
                activity.tabChangeCount++;
            }
            else {
                View tab = activity.viewCache.get(tabId);
                if(tab != null)
                    tab.setVisibility(View.GONE);
            }
        }
    }
