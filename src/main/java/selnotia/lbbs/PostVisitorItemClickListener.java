/*
 * Handles taps on the visitor grid by opening LbbsUserHomeActivity with the tapped visitor's uid,
 * name and tx_id.
 */
package selnotia.lbbs;

import android.view.View;
import android.content.Intent;
import android.widget.AdapterView;
import selnotia.pindao.VisitorItem;

/**
 * 点一个访客头像：打开他的主页。
 */
class PostVisitorItemClickListener implements AdapterView.OnItemClickListener {

    final LbbsPostViewActivity activity;

    PostVisitorItemClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes visitors directly, so the grid must show exactly that list, in the same
        // order.
        VisitorItem item = activity.visitors.get(position);
        Intent it = new Intent(activity, LbbsUserHomeActivity.class);
        it.putExtra("uid", item.uid);
        it.putExtra("name", item.name);
        it.putExtra("tx_id", item.txId);
        activity.startActivity(it);
    }
}
