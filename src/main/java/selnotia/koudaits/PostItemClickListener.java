package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.PostItem;

/**
 * Opens the clicked post.
 */
class PostItemClickListener implements AdapterView.OnItemClickListener {
    final HuashuoShequnMainActivity activity;

    PostItemClickListener(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // feedListView header rows shift position, so they are subtracted before indexing
            // activePostList.
            int header_cnt = activity.feedListView.getHeaderViewsCount();
            position -= header_cnt;
            // A null list, a header click or an index past the end does nothing.
            if(activity.activePostList == null || position >= activity.activePostList.size() || position<0)
                return;
            PostItem pi = activity.activePostList.get(position);
            Intent intent = new Intent(activity, LbbsPostViewActivity.class);
            intent.putExtra("post_id", pi.postId);
            intent.putExtra("kind", pi.kind);
            intent.putExtra("user_name", pi.userName);
            intent.putExtra("uid", pi.uid);
            intent.putExtra("subject", pi.subject);
            intent.putExtra("simple", pi.simple);
            // label is always 0 and pm always -1 for posts opened from this list.
            intent.putExtra("label", 0);
            intent.putExtra("create_time", pi.createTime);
            intent.putExtra("distance", pi.distance);
            intent.putExtra("tx_id", pi.txId);
            intent.putExtra("pm", -1);
            activity.startActivity(intent);
        }
    }
