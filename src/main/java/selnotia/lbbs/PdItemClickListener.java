/*
 * Handles taps on the sub-channel list by opening DGCLbbsMainActivity for the tapped NewsItem's id
 * and kind, with label 0.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点子版块：打开那个频道。
 */
class PdItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsMainCardListActivity activity;

	PdItemClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// No header count is subtracted here, so pos is used directly as the kindItems index;
		// positions out of range, or taps before kindItems exists, are ignored.
		if (activity.kindItems == null || pos < 0 || pos >= activity.kindItems.size())
			return;
		LbbsNewsActivity.NewsItem item = activity.kindItems.get(pos);
		Intent intent = new Intent(activity, DGCLbbsMainActivity.class);
		intent.putExtra("kind_id", item.id);
		intent.putExtra("kind", item.kind);
		intent.putExtra("label", 0);
		activity.startActivity(intent);
	}
}
