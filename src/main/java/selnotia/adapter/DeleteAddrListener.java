/*
 * Keeps the row index fixed when the listener is created and, on click, passes it to the adapter's
 * activity through confirmDelete. A reused row view needs a new listener for its new position.
 */
package selnotia.adapter;

import android.view.View;

/**
 * 地址行的删除按钮：先请用户确认。
 */
class DeleteAddrListener implements View.OnClickListener {
	final UserAddrAdapter adapter;
	final int position;

	DeleteAddrListener(UserAddrAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.confirmDelete(position);
	}
}
