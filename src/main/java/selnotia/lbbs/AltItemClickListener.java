/*
 * Maps a tapped row to its newsList entry and opens that channel in DGCLbbsMainActivity with its
 * id, its kind and label 0.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 关联频道标签页：点一个频道打开它。
 */
class AltItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsMainActivity activity;

	AltItemClickListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Header rows shift the positions: with one header, tapped position 3 is newsList item 2.
		pos -= activity.listView.getHeaderViewsCount();
		// Taps on headers or footers, or taps made before the list is loaded, open nothing.
		if (activity.newsList == null || pos < 0 || pos >= activity.newsList.size())
			return;
		LbbsNewsActivity.NewsItem item = activity.newsList.get(pos);
		Intent intent = new Intent(activity, DGCLbbsMainActivity.class);
		intent.putExtra("kind_id", item.id);
		intent.putExtra("kind", item.kind);
		intent.putExtra("label", 0);
		activity.startActivity(intent);
	}
}
