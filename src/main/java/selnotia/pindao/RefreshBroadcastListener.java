/*
 * Sends a broadcast for any list change. Its action comes from the pindao_list_need_refresh
 * string, with the op extra set to refresh. This is the same signal the follow toggles send.
 */
package selnotia.pindao;

import android.content.Intent;

import java.util.ArrayList;

import selnotia.koudaits.R;

/**
 * 没给监听者时的默认做法：云端的列表换下来后广播频道列表要刷新。
 */
class RefreshBroadcastListener implements PindaoInfoCacher.PindaoListListener {
	final PindaoInfoCacher cacher;

	RefreshBroadcastListener(PindaoInfoCacher cacher) {
		this.cacher = cacher;
	}

	@Override
	public void onListChanged(ArrayList<PindaoInfo2> pindaoList) {
		Intent intent = new Intent(cacher.context.getString(R.string.pindao_list_need_refresh));
		intent.putExtra("op", "refresh");
		cacher.context.sendBroadcast(intent);
	}
}
