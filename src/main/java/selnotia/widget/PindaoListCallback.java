/*
 * When the followed-channel list changes, rebuilds the button's selection list through
 * getPindaoSelectList and gives the list view a new PindaoSelectAdapter over it; the passed list
 * itself is not read here.
 */
package selnotia.widget;

import java.util.ArrayList;

import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoSelectAdapter;

/**
 * 关注的频道列表变了：重新生成快速发言弹窗里的频道列表。
 */
class PindaoListCallback implements PindaoInfoCacher.PindaoListListener {
	final FastPostButton button;

	PindaoListCallback(FastPostButton button) {
		this.button = button;
	}

	@Override
	public void onListChanged(ArrayList<PindaoInfo2> pindaoList) {
		button.selectList = button.getPindaoSelectList();
		button.listView.setAdapter(new PindaoSelectAdapter(button.context, button.selectList));
	}
}
