/*
 * Opens DGCLbbsMainActivity for the tapped channel. The click position indexes the card's items
 * list, and that item's id, kind, title and image id are passed as extras.
 */
package selnotia.widget;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.lbbs.LbbsNewsActivity;

/**
 * 点频道卡片里的一个频道：打开这个频道的主页。
 */
class PindaoItemClickListener implements AdapterView.OnItemClickListener {
	final CardLayoutNetPd card;

	PindaoItemClickListener(CardLayoutNetPd card) {
		this.card = card;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LbbsNewsActivity.NewsItem item = card.items.get(position);
		Intent intent = new Intent(card.context, DGCLbbsMainActivity.class);
		intent.putExtra("kind_id", item.id);
		intent.putExtra("kind", item.kind);
		intent.putExtra("desc", item.title);
		intent.putExtra("img_id", item.imgId);
		// This listener always passes label 0.
		intent.putExtra("label", 0);
		card.context.startActivity(intent);
	}
}
