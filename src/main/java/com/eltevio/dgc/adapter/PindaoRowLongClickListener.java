/*
 * A long press marks that row as the editing row, so only its delete button shows after the
 * redraw. Returning true consumes the press so no click follows.
 */
package com.eltevio.dgc.adapter;

import android.view.View;

/**
 * 长按一行显示它的“取消关注”
 */
class PindaoRowLongClickListener implements View.OnLongClickListener {
	final PindaoAdapter adapter;
	final int position;

	PindaoRowLongClickListener(PindaoAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
		adapter.editingPosition = position;
		adapter.notifyDataSetChanged();
		return true;
	}
}
