package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.lbbs.LbbsNewsActivity;

/**
 * Opens the card list of the clicked kind.
 */
class KindItemClickListener implements AdapterView.OnItemClickListener {
    final HuashuoShequnMainActivity activity;

    KindItemClickListener(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Position indexes newsList directly, so the list must show no header rows and hold
            // newsList's items in the same order.
            LbbsNewsActivity.NewsItem ni = activity.newsList.get(position);

            Intent intent = new Intent(activity, LbbsMainCardListActivity.class);
            // Passes both the kind id and its name.
            intent.putExtra("kind_id", ni.id);
            intent.putExtra("kind", ni.kind);

            activity.startActivity(intent);
        }
    }
