package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsNewsActivity;
import selnotia.log.Logger;

/**
 * Listen to item select event
 */
class KindListClickListener implements AdapterView.OnItemClickListener {
    final HuashuoShequnMainActivity activity;

    KindListClickListener(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            Logger.log(HuashuoShequnMainActivity.TAG, "pos:"+position);
            // Header rows count toward position, so they are subtracted first: 1 header and
            // position 3 give index 2.
            int header_cnt = activity.postListView.getHeaderViewsCount();
            position -= header_cnt;
            // Clicks on a header (negative index) or past the end of newsList are ignored.
            if(position >= 0 && position < activity.newsList.size()) {
                LbbsNewsActivity.NewsItem ni = activity.newsList.get(position);

                // Reopens this same activity for the chosen kind, with user_num and label set to
                // 0.
                Intent i = new Intent(activity, HuashuoShequnMainActivity.class);
                i.putExtra("kind_id", ni.id);
                i.putExtra("kind", ni.kind);
                i.putExtra("user_num", 0);
                i.putExtra("label", 0);

                activity.startActivity(i);
            }
        }
    }
