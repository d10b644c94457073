package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.pindao.VisitorItem;

/**
 * Handles click events on user(members) icons.
 */
class UserItemClickListener implements AdapterView.OnItemClickListener {
    final HuashuoShequnMainActivity activity;

    UserItemClickListener(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Position indexes memberList directly, so the grid must hold memberList's items in
            // the same order.
            VisitorItem u = activity.memberList.get(position);
            Intent intent = new Intent(activity, LbbsUserHomeActivity.class);
            // Passes the member's uid, name and tx_id.
            intent.putExtra("uid", u.uid);
            intent.putExtra("name", u.name);
            intent.putExtra("tx_id", u.txId);
            activity.startActivity(intent);
        }
    }
