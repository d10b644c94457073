/*
 * After the channel is read, fills channelEdit with kindName when one was given; a null kindName
 * leaves the field as it is.
 */
package selnotia.post;

/** 频道读完：打开时带了频道就显示它的名字。 */
class LoadChannelCallback implements Runnable {
	final DFMHNewPostActivity activity;

	LoadChannelCallback(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.kindName != null)
			activity.channelEdit.setText(activity.kindName);
	}
}
