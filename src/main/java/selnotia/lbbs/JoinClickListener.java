/*
 * Builds a huashuo_pd channel record from the card-list screen's fields and passes it to
 * toggleJoin, along with whether the store already holds this channel.
 */
package selnotia.lbbs;

import android.view.View;

import selnotia.pindao.PindaoInfo2;

/**
 * 关注/取消关注本频道：已关注时退出，否则加入。
 */
class JoinClickListener implements View.OnClickListener {
	final LbbsMainCardListActivity activity;

	JoinClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PindaoInfo2 info = new PindaoInfo2(activity.kindId, "huashuo_pd");
		info.title = activity.kind;
		info.imgId = activity.imgId;
		info.json = activity.bbsInfo;
		activity.toggleJoin(activity.pindaoStore.indexOfItem(activity.kindId, "huashuo_pd") >= 0, info);
	}
}
