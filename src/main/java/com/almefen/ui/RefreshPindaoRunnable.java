/*
 * Picks a default channel, stores its title in selectState and shows it.
 */
package com.almefen.ui;

import selnotia.pindao.PindaoInfo2;

/**
 * 还没选频道时，用排好序的第一个话说频道。
 */
class RefreshPindaoRunnable implements Runnable {
	final PostedActivity activity;

	RefreshPindaoRunnable(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A kindId that is already chosen is kept; a null or empty filtered list leaves no channel
		// chosen.
		if (activity.kindId == null && activity.filteredPindaos != null && activity.filteredPindaos.size() > 0) {
			PindaoInfo2 pd = activity.filteredPindaos.get(0);
			AppGlobal.selectState.put("selectPindao", pd.title);
			activity.kindView.setText(pd.title);
			activity.kindId = pd.id;
		}
	}
}
