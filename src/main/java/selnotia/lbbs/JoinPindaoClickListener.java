/*
 * Click handler on the post list that adds the current channel to the user's channel list. The
 * channel is built from the activity's kind id, image id and title, with kind "huashuo_pd". On
 * success it saves the list, hides the join button and broadcasts a refresh request.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

class JoinPindaoClickListener implements View.OnClickListener {

    final LbbsPostListActivity activity;

    JoinPindaoClickListener(LbbsPostListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PindaoInfo2 infoObj = new PindaoInfo2();
        infoObj.id = activity.kindId;
        infoObj.imgId = activity.imgId;
        infoObj.kind = "huashuo_pd";
        infoObj.title = activity.kind;

        boolean changed = activity.channelDb.addItem(infoObj);
        // The channel list is updated only when addItem reports a change. A false from either step
        // skips the toast, the save, the button change and the broadcast.
        if (changed)
            changed = activity.channelDb.updatePindaoList(null);
        if (changed) {
            Toast.makeText(activity,
                            activity.getApplicationContext().getString(R.string.lbbs_join_success),
                            Toast.LENGTH_SHORT)
                    .show();
            activity.channelDb.saveUserList();

            activity.joinButton.setVisibility(View.GONE);

            // The broadcast action is read from a string resource, and the intent carries the
            // extra op=refresh.
            String filter = activity.getApplicationContext().getResources()
                    .getString(R.string.pindao_list_need_refresh);
            Intent intent = new Intent(filter);
            intent.putExtra("op", "refresh");
            activity.sendBroadcast(intent);
        }
    }
}
