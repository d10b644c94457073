/*
 * Keeps the row index fixed when the listener is created and, on click, passes it to the adapter's
 * activity through selectAddress. A reused row view needs a new listener for its new position.
 */
package selnotia.adapter;

import android.view.View;

/**
 * 地址行的单选按钮：选中这个地址。
 */
class SelectAddrListener implements View.OnClickListener {
	final UserAddrAdapter adapter;
	final int position;

	SelectAddrListener(UserAddrAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.selectAddress(position);
	}
}
