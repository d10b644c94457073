/*
 * Toggles the follow state of one row's channel through the adapter's followStore. On success it
 * flips the row's added flag, has the store update its list, and broadcasts a refresh. On failure
 * it shows a toast.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import selnotia.koudaits.R;

/**
 * 频道列表一行的关注区：关注或取消关注，存下列表，广播频道列表要刷新。
 */
class PindaoListJiaClickListener implements View.OnClickListener {
	final PindaoListAdapter adapter;
	final int position;

	PindaoListJiaClickListener(PindaoListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		PindaoListItem item = adapter.items.get(position);
		// Removes the channel when the row is already followed and adds it otherwise. The flag
		// flips only when the store reports success.
		boolean ok = item.added ? adapter.followStore.removeItem(item.pindaoInfo) : adapter.followStore.addItem(item.pindaoInfo);
		if (ok) {
			item.added = !item.added;
			adapter.followStore.updatePindaoList((ArrayList<PindaoInfo2>) null);
			Intent intent = new Intent(adapter.context.getString(R.string.pindao_list_need_refresh));
			intent.putExtra("op", "refresh");
			adapter.context.sendBroadcast(intent);
		} else {
			Toast.makeText(adapter.context, "操作失败!", Toast.LENGTH_SHORT).show();
		}
		// Runs on both paths, so the row redraws either way.
		adapter.notifyDataSetChanged();
	}
}
