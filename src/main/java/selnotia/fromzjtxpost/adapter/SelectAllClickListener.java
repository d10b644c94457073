/*
 * Toggles selection of the visible cells in one day's grid, based on the button's label. "全选"
 * selects and relabels the button "全不选", and any other label deselects and relabels it "全选".
 * Selecting puts each cell's path into the owner's selected map, stopping once the map holds 9
 * entries. The count label is refreshed after each change. Only cells currently attached as grid
 * children are touched, each found through the DateGridViewHolder in its tag.
 */
package selnotia.fromzjtxpost.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import selnotia.fromzjtxpost.adapter.DateGridAdapter.DateGridViewHolder;
import selnotia.koudaits.R;

/**
 * 全选按钮设置点击事件
 */
class SelectAllClickListener implements View.OnClickListener {
	final DateListAdapter owner;
	final Button toggleButton;
	final GridView gridView;

	SelectAllClickListener(DateListAdapter owner,
			Button toggleButton, GridView gridView) {
		this.owner = owner;
		this.toggleButton = toggleButton;
		this.gridView = gridView;
	}
	
	@Override
	public void onClick(View v) {
		String text = toggleButton.getText().toString();
		boolean all = text.equals("全选") ? true : false;
		if (all) {
			toggleButton.setText("全不选");
			// Example: 7 paths are already selected and the visible cells are A to E, with A
			// already selected. Putting A leaves the size at 7, B makes 8, C makes 9, and D and E
			// are skipped.
			if (owner.selected.size() < 9) {
				for (int i = 0; i < gridView.getChildCount(); i++) {
					// 全选时可能已经存在部分图片被选中，因此要判断是否超过限制的数量
					if (owner.selected.size() < 9) {
						// Each grid child's root must be a RelativeLayout whose tag is a
						// DateGridViewHolder, or the cast fails.
						RelativeLayout layout = (RelativeLayout) gridView
								.getChildAt(i);
						DateGridViewHolder holder = (DateGridViewHolder) layout
								.getTag();

						holder.button.setBackgroundDrawable(owner.context.getResources()
								.getDrawable(R.drawable.ico_12));
						owner.selected.put(holder.path, holder.path);
						holder.checked = true;
						layout.setTag(holder);
						owner.countText.setText("完成(" + owner.selected.size()
								+ "/9)");
					}
				}
			}
		} else {
			toggleButton.setText("全选");
			// Deselecting removes the path of every visible cell, whether or not it was selected.
			for (int i = 0; i < gridView.getChildCount(); i++) {
				RelativeLayout layout = (RelativeLayout) gridView
						.getChildAt(i);
				DateGridViewHolder holder = (DateGridViewHolder) layout
						.getTag();
				owner.selected.remove(holder.path);

				holder.button.setBackgroundDrawable(owner.context.getResources()
						.getDrawable(R.drawable.ico_11));
				holder.checked = false;
				layout.setTag(holder);
				owner.countText.setText("完成(" + owner.selected.size()
						+ "/9)");
			}
		}

	}

}
