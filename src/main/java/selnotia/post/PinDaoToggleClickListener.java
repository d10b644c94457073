package selnotia.post;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoItem;

/**
 * Adds or removes one PinDao through the adapter's cacher. On success it saves the list and
 * broadcasts the refresh action.
 */
class PinDaoToggleClickListener implements View.OnClickListener {
	final DFMHPindaoJiaActivity.PindaoJiaAdapter adapter;
	final int position;
	final DFMHPindaoJiaActivity.PindaoJiaAdapter.ViewHolder holder;

	PinDaoToggleClickListener(DFMHPindaoJiaActivity.PindaoJiaAdapter adapter, int position,
			DFMHPindaoJiaActivity.PindaoJiaAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	public void onClick(View v) {
		PindaoItem item = adapter.items.get(position);
		PindaoInfo2 pindao = adapter.items.get(position).info;

		// loading drops a second click while this toggle runs. It is cleared before bindFocusState on
		// both success and failure.
		if (adapter.loading == false) {
			adapter.loading = true; // to avoid double click.
			boolean change = false;
			if (item.followed) {
				change = adapter.cacher.removeItem(pindao);
				// followed flips only when the manager reports a change: a failed remove keeps it
				// true and a failed add keeps it false.
				item.followed = !change;
			} else {
				change = adapter.cacher.addItem(pindao);
				item.followed = !change ? false : true;
			}

			if (change) {
				adapter.notifyDataSetChanged();

				boolean succ = adapter.cacher.updatePindaoList(null);

				Logger.debug(adapter.TAG, "force save pindaoList:" + succ
						+ " list-size:"+adapter.cacher.getPindaoList().size());

				String posterRefreshAction = adapter.context
						.getResources().getString(R.string.pindao_list_need_refresh);
				// Receivers must register for this same R.string.pindao_list_need_refresh action
				// string.
				Intent broadcastIntent = new Intent(posterRefreshAction);
				adapter.context.sendBroadcast(broadcastIntent);

			} else {
				Logger.debug(adapter.TAG, "op-failed!");
				Toast.makeText(adapter.context, "操作失败!",
						Toast.LENGTH_SHORT).show();
			}
			adapter.loading = false;
			adapter.bindFocusState(holder, item.followed);
		}
	}
}
