/*
 * Runs once on the channel page that PindaoActivityInitTask built, and it is also the count
 * callback handed to PindaoStatsUtil, so the count only arrives after run has asked for it.
 */
package selnotia.pindao;

import android.view.View;

import com.ljp.laucher.util.LauncherConfig;

/**
 * 频道页建好 200 ms 后：检查状态，取新帖数，上传列表，再问推荐频道的个数（有就亮红点和提示）。
 */
class DelayedInitTask implements Runnable, PindaoStatsUtil.CountListener {
	final PindaoActivityInitTask task;

	DelayedInitTask(PindaoActivityInitTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		PindaoActivity activity = task.activity;
		activity.checkState();
		activity.requestNews();
		activity.pindaoStore.saveUserList();
		new PindaoStatsUtil(activity, this).reportCount();
	}

	@Override
	public void onCount(int cnt) {
		PindaoActivity activity = task.activity;
		if (activity.redTips != null) {
			activity.redTips.setVisibility(View.VISIBLE);
		}
		// The red dot is lit for any count, including zero. The tip text appears only outside edit
		// mode and only when checkLoginState returns true.
		if (!LauncherConfig.editMode && activity.checkLoginState()) {
			activity.showTips("有" + cnt + "个推荐频道，点击查看");
		}
	}
}
