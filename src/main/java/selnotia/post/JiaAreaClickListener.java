/*
 * Passes a click on a list row's follow area to the page that owns the adapter: the adapter's
 * context is cast to PinDaoAdapter.OnJiaClickListener and given this row's item.
 */
package selnotia.post;

import android.view.View;

import selnotia.pindao.PindaoItem;

/**
 * 列表行的关注区：交给实现了 OnJiaClickListener 的页面处理这一项。
 */
class JiaAreaClickListener implements View.OnClickListener {
	final PinDaoAdapter adapter;
	final PindaoItem item;

	JiaAreaClickListener(PinDaoAdapter adapter, PindaoItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	/**
	 * The cast throws ClassCastException if the adapter's context does not implement
	 * OnJiaClickListener.
	 */
	@Override
	public void onClick(View v) {
		((PinDaoAdapter.OnJiaClickListener) adapter.context).onJiaClick(item);
	}
}
