/*
 * Publishes the new list to both the post screen's channelItems and SelectPinDaoActivity's static
 * pinDaoList, so the picker sees the same list object.
 */
package selnotia.post;

import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;

import java.util.ArrayList;

/** 频道列表更新后交给频道选择界面。 */
class ChannelListListener implements PindaoInfoCacher.PindaoListListener {
	final DFMHNewPostActivity activity;

	ChannelListListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onListChanged(ArrayList<PindaoInfo2> pindaoList) {
		activity.channelItems = pindaoList;
		SelectPinDaoActivity.pinDaoList = pindaoList;
	}
}
