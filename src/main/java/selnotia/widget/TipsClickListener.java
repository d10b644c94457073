/*
 * Toggles a group open or closed when its heading is clicked.
 */
package selnotia.widget;

import android.view.View;

/**
 * 点分组标题：展开或收起这一组。
 */
class TipsClickListener implements View.OnClickListener {
	final TabVerticalLayout layout;

	TipsClickListener(TabVerticalLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// Expands when the body view is null or not visible. It collapses only when the body is
		// currently visible.
		layout.setExpanded(layout.bodyView == null || layout.bodyView.getVisibility() != View.VISIBLE);
	}
}
