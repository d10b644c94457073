/*
 * Toggles whether the activity's channel, keyed by kindId under "huashuo_pd", is in pindaoCacher,
 * saves the list, broadcasts the refresh action and relabels the join button.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

/**
 * 关注按钮click的事件，本质和关注动作一样
 */
class FollowClickListener implements View.OnClickListener {
    final LbbsViewActivity activity;

    FollowClickListener(final LbbsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // joined is re-read from the cache first, so the toggle follows the stored state and not a
        // stale flag.
        activity.joined = activity.pindaoCacher.indexOfItem(activity.kindId, "huashuo_pd") >= 0;
        PindaoInfo2 pd = new PindaoInfo2(activity.kindId, "huashuo_pd");
        pd.title = activity.kind;
        pd.imgId = activity.imgId;
        pd.json = activity.info;

        if (activity.joined) {
            activity.pindaoCacher.removeItem(pd);
        } else {
            activity.pindaoCacher.addItem(pd);
        }
        activity.pindaoCacher.savePindaoList();
        String action = activity.getResources().getString(R.string.pindao_list_need_refresh);
        activity.sendBroadcast(new Intent(action));
        // Read again after the change so the button text reflects what the cache now holds.
        activity.joined = activity.pindaoCacher.indexOfItem(activity.kindId, "huashuo_pd") >= 0;
        activity.joinButton.setText(activity.joined ? "取消关注" : "关注");
    }
}
