/*
 * Builds a PindaoInfo2 for this channel under the huashuo_pd kind from the activity's name, image
 * id and bbsInfo, then has the activity toggle its follow state.
 */
package selnotia.lbbs;

import android.view.View;

import selnotia.pindao.PindaoInfo2;

/**
 * 关注/取消关注本频道。
 */
class MainJoinClickListener implements View.OnClickListener {
	final LbbsMainActivity activity;

	MainJoinClickListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PindaoInfo2 info = new PindaoInfo2(activity.kindId, "huashuo_pd");
		info.title = activity.kindName;
		info.imgId = activity.imgId;
		info.json = activity.bbsInfo;
		// The first argument is true when pindaoDb already holds this channel under huashuo_pd.
		activity.changeJoinState(activity.pindaoDb.indexOfItem(activity.kindId, "huashuo_pd") >= 0, info);
	}
}
