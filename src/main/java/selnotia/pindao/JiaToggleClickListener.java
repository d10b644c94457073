/*
 * Each row's listener holds the row position and reads the item from adapter.items when clicked,
 * so the item is looked up at click time.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import selnotia.koudaits.R;

/**
 * 列表行的关注区：关注或取消关注这一行的频道，存下列表，广播频道列表要刷新。
 */
class JiaToggleClickListener implements View.OnClickListener {
	final PindaoJiaAdapter adapter;
	final int position;

	JiaToggleClickListener(PindaoJiaAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		PindaoItem item = adapter.items.get(position);
		// The followed flag picks the action: remove when already followed, add otherwise. The
		// store's boolean result says whether it worked.
		boolean ok = item.followed ? adapter.followStore.removeItem(item.info) : adapter.followStore.addItem(item.info);
		if (ok) {
			// The flag flips only on success, so a failed store call leaves the row showing its
			// old state.
			item.followed = !item.followed;
			// The cast on null selects the ArrayList overload of updatePindaoList; the cacher
			// decides what a null list means.
			adapter.followStore.updatePindaoList((ArrayList<PindaoInfo2>) null);
			// The action comes from the pindao_list_need_refresh resource, the same one that
			// PindaoDTActivity registers its RefreshReceiver for.
			Intent intent = new Intent(adapter.context.getString(R.string.pindao_list_need_refresh));
			intent.putExtra("op", "refresh");
			adapter.context.sendBroadcast(intent);
		} else {
			Toast.makeText(adapter.context, "操作失败!", Toast.LENGTH_SHORT).show();
		}
		// Redraws in both cases, so the row reflects the current flag.
		adapter.notifyDataSetChanged();
	}
}
