package selnotia.sns;

/**
 * 界面线程：显示好友请求的结果，允许再发请求。
 */
class PindaoListAdapter implements Runnable {
	final UserListActivity activity;

	PindaoListAdapter(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.addRequesting = false;
		activity.handleAddResult();
	}
}
