/*
 * One object serves as runnable, count listener and click listener. run fetches news, saves the
 * user list and asks for the recommended count. onCount shows the tip and sets itself as the tip's
 * click handler.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;

/**
 * 首页建好 200 ms 后：取新帖数，上传列表，再问推荐频道的个数；有就显示提示，点提示打开推荐频道。
 */
class RecommendTabListener implements Runnable, PindaoStatsUtil.CountListener, View.OnClickListener {
	final PindaoInitTask task;

	RecommendTabListener(PindaoInitTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.requestNews();
		task.activity.pindaoStore.saveUserList();
		new PindaoStatsUtil(task.activity, this).reportCount();
	}

	@Override
	public void onCount(int cnt) {
		task.activity.showTips("有" + cnt + "个推荐频道，点击查看");
		task.activity.tipsView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hides the tapped tip before opening the recommended channels.
		v.setVisibility(View.GONE);
		task.activity.startActivity(new Intent(task.activity, PindaoTjActivity.class));
	}
}
