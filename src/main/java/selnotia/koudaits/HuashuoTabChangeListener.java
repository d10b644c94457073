package selnotia.koudaits;

import android.view.View;
import android.widget.TabHost;

import selnotia.log.Logger;

/**
 * Handle click events on tabs
 */
class HuashuoTabChangeListener implements TabHost.OnTabChangeListener {
    final HuashuoViewActivity activity;

    HuashuoTabChangeListener(HuashuoViewActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onTabChanged(String tabId) {
            Logger.log(HuashuoViewActivity.logTag, "tab-item:"+tabId);
            activity.showTab(tabId);
            if(tabId.equals("朋友")) {
            }
            // Hides the unread mark of the tab just shown.
            int tabIndex = HuashuoViewActivity.tabIndexOf(tabId);
            activity.hideTabUnread(tabIndex);

            // The first two changes only count up tabChangeCount; from the third on, that tab's cached
            // view is hidden.
            if(activity.tabChangeCount <= 1) {
                activity.tabChangeCount++;
            }
            else {
                View tab = activity.tabViewCache.get(tabId);
                if(tab != null)
                    tab.setVisibility(View.GONE);
            }
        }
    }
