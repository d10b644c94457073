/*
 * Toggles whether the post's channel is followed. It builds a PindaoInfo2 from the activity's
 * kindId, kind and the post's kindImgId, and rechecks membership in pindaoCacher instead of
 * trusting the joined flag before adding or removing it. Only when the cacher reports a change are
 * the list updated and saved, joined flipped, a refresh broadcast sent with op set to refresh, and
 * the button redrawn.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

class FollowPindaoClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    FollowPindaoClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean changed = false;
        PindaoInfo2 infoObj = new PindaoInfo2();
        infoObj.id = activity.kindId;
        infoObj.imgId = activity.postInfo.kindImgId;
        infoObj.kind = "huashuo_pd";
        infoObj.title = activity.kind;


        activity.joined = activity.pindaoCacher.indexOfItem(activity.kindId, "huashuo_pd") >= 0;
        if (!activity.joined) {
            changed = activity.pindaoCacher.addItem(infoObj);
        } else {
            changed = activity.pindaoCacher.removeItem(infoObj);
        }

        if (changed)
            activity.pindaoCacher.updatePindaoList(null);

        if (changed) {
            activity.joined = !activity.joined;
            activity.pindaoCacher.saveUserList();

            String filter = activity.getApplicationContext().getResources()
                    .getString(R.string.pindao_list_need_refresh);
            Intent intent = new Intent(filter);
            intent.putExtra("op", "refresh");
            activity.sendBroadcast(intent);

            activity.updateFollowButton(activity.joined);

        }
    }
}
