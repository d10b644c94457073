/*
 * Only edits the in-memory items list of the PindaoActivity and refreshes the grid; nothing is
 * written to the store here.
 */
package selnotia.pindao;

import android.widget.Toast;
import android.view.View;

/**
 * 编辑模式里格子上的删除：从列表去掉这个频道（不少于最少个数），重新分页。点“保存”后才存下。
 */
class PindaoDeleteClickListener implements View.OnClickListener {
	final PindaoAdapter adapter;
	final int position;

	PindaoDeleteClickListener(PindaoAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The activity comes from the inflater's context, so the adapter must inflate from a
		// PindaoActivity.
		PindaoActivity activity = (PindaoActivity) adapter.inflater.getContext();
		// Example: with minListSize 4 and four items, the toast shows and nothing is removed; with
		// five items, one is removed.
		if (activity.items.size() <= activity.minListSize) {
			Toast.makeText(activity, "至少关注" + activity.minListSize + "个频道", Toast.LENGTH_LONG).show();
			return;
		}
		// Removes by object obtained from getItem(position), so position uses the adapter's own
		// numbering.
		activity.items.remove(adapter.getItem(position));
		activity.rebuildPages();
		activity.gridItemChangeListener.update(false, true, true);
	}
}
