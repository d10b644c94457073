/*
 * Creates the channel store and the delete request, and wires the delete reply to
 * netPdDelCallback. It then reloads the page and sets the join buttons from the store.
 */
package selnotia.lbbs;

import android.view.View;

import selnotia.http.HttpRequester;
import selnotia.pindao.PindaoInfoCacher;

/**
 * 缓存读完后在界面线程里：建关注列表和请求，显示页面并取网络数据。
 */
class CardListInitRunnable implements Runnable {
	final LbbsMainCardListActivity activity;

	CardListInitRunnable(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pindaoStore = new PindaoInfoCacher(activity, activity.kvStore, activity.imageLoader, false, null, null);
		activity.netPdDelRequest = new HttpRequester(activity);
		activity.netPdDelRequest.setListener(activity.netPdDelCallback);

		activity.reloadPage();

		// Joined means the store already holds kindId under kind huashuo_pd. In that case only the
		// joined view shows.
		boolean joined = activity.pindaoStore.indexOfItem(activity.kindId, "huashuo_pd") >= 0;
		activity.joinView.setVisibility(joined ? View.GONE : View.VISIBLE);
		activity.joinedView.setVisibility(joined ? View.VISIBLE : View.GONE);
	}
}
