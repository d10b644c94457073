/*
 * Click handler that marks a friend as the selected item and then calls setManagerRequester with
 * the manager-set URL and the friend's uid, the device udid and the kind id.
 */
package selnotia.lbbs;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.sns.FriendItem;

class MemSetManagerClickListener implements View.OnClickListener {
    final LbbsMainMemSetManagerActivity activity;
    final FriendItem member;

    MemSetManagerClickListener(LbbsMainMemSetManagerActivity activity, FriendItem member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void onClick(View v) {
        // selectedItem is set before the request is sent.
        activity.selectedItem = member;

        activity.setManagerRequester.request(R.string.pindao_manager_set_url
                , new Object[]{"uid", member.uid,
                    "phone_uid", activity.udid,
                    "kind_id", activity.kindId});
    }
}
