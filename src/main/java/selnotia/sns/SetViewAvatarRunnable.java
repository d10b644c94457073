/*
 * Same steps as the activity version, but for the embedded list view: set the drawable on the
 * callback's message item if there is one, then redraw msgAdapter if it exists.
 */
package selnotia.sns;

import selnotia.image.ImageDrawable;

/**
 * 界面线程：换上载入的头像并刷新会话列表。
 */
class SetViewAvatarRunnable implements Runnable {
	final UserMsgListview.ViewImageCallback callback;
	final ImageDrawable drawable;

	SetViewAvatarRunnable(UserMsgListview.ViewImageCallback callback, ImageDrawable drawable) {
		this.callback = callback;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		if (callback.msgItem != null)
			callback.msgItem.avatar = drawable;
		if (callback.outer.msgAdapter != null)
			callback.outer.msgAdapter.notifyDataSetChanged();
	}
}
