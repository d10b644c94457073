package selnotia.basic;

import android.view.View;

/**
 * Takes taps on a row's number area so they do not select the row.
 */
class NoOpClickListener implements View.OnClickListener {
	final ShopServiceAdapter adapter;

	NoOpClickListener(ShopServiceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
	}
}
