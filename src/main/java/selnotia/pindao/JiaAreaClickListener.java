/*
 * Each row gets its own listener bound to its PindaoItem. The click casts the adapter's context to
 * OnJiaClickListener, so the hosting page must implement that interface.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 列表行的关注区：交给实现了 OnJiaClickListener 的页面处理这一项。
 */
class JiaAreaClickListener implements View.OnClickListener {
	final PindaoJiaAdapter adapter;
	final PindaoItem item;

	JiaAreaClickListener(PindaoJiaAdapter adapter, PindaoItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		((PindaoJiaAdapter.OnJiaClickListener) adapter.context).onJiaClick(item);
	}
}
