/*
 * Redraws the member list once an avatar has loaded, and does nothing if the adapter has not been
 * created yet.
 */
package selnotia.lbbs;

/**
 * 成员头像加载完后重画成员列表。
 */
class MemberAvatarRunnable implements Runnable {
	final LbbsMainActivity activity;

	MemberAvatarRunnable(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.memberAdapter != null)
			activity.memberAdapter.notifyDataSetChanged();
	}
}
