package selnotia.lbbs;

/**
 * 成员头像加载完后重画成员列表。
 */
class PindaoIconRunnable implements Runnable {
	final LbbsMainActivity activity;

	PindaoIconRunnable(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.pindaoData != null)
			activity.pindaoData.notifyDataSetChanged();
	}
}
