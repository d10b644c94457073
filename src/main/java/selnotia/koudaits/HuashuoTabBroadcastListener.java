package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import selnotia.log.Logger;

/**
 * Tab changed broadcast.
 */
class HuashuoTabBroadcastListener implements TabHost.OnTabChangeListener {
    final HuashuoViewActivity activity;

    HuashuoTabBroadcastListener(HuashuoViewActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onTabChanged(String tabId) {
            // Counts every change; the first is ignored, so nothing is logged or broadcast for it.
            activity.tabBroadcastCount++;
            if(activity.tabBroadcastCount > 1) {
                Logger.log(HuashuoViewActivity.logTag, "tab-item:"+tabId);
                // The "朋友" tab is never broadcast; it shares tabChangeCount with
                // HuashuoTabChangeListener: counts up twice, then hides its cached view.
                if(tabId.equals("朋友")) {
                    if(activity.tabChangeCount <= 1) {
                        activity.tabChangeCount++;
                    }
                    else {
                        View tab = activity.tabViewCache.get(tabId);
                        if(tab != null)
                            tab.setVisibility(View.GONE);
                    }
                    return;
                }

                // Every other tab is announced with its id in tab_id.
                Intent intent = new Intent(activity.getString(R.string.huashuo_root_action));
                intent.putExtra("tab_id", tabId);
                activity.sendBroadcast(intent);
            }
        }
    }
