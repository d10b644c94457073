/*
 * Toggles following one channel row. It builds a huashuo_pd channel record, then removes it from
 * the adapter's store if the row is checked, or adds it if not. Only when that change and
 * updatePindaoList both succeed does it save the list, flip the checked flag, redraw and broadcast
 * a refresh with op "refresh".
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

/**
 * 频道行右边的“+”：关注或取消关注这个频道。
 */
class JiaClickListener implements View.OnClickListener {
	final LbbsNewsActivity.NewsAdapter adapter;
	final LbbsNewsActivity.NewsItem item;

	JiaClickListener(LbbsNewsActivity.NewsAdapter adapter, LbbsNewsActivity.NewsItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (adapter.dbStore == null)
			return;
		PindaoInfo2 info = new PindaoInfo2(item.id, "huashuo_pd");
		info.title = item.kind;
		info.imgId = item.imgId;
		boolean changed = item.checked ? adapter.dbStore.removeItem(info) : adapter.dbStore.addItem(info);
		if (changed && adapter.dbStore.updatePindaoList(null)) {
			adapter.dbStore.saveUserList();
			item.checked = !item.checked;
			adapter.notifyDataSetChanged();
			Intent intent = new Intent(adapter.context.getString(R.string.pindao_list_need_refresh));
			intent.putExtra("op", "refresh");
			adapter.context.sendBroadcast(intent);
		}
	}
}
