/*
 * Opens ImageViewActivity from the shop layout's context, passing the layout's logoId as read at
 * click time in the img_id extra.
 */
package selnotia.widget;

import android.content.Intent;
import android.view.View;

import selnotia.global.ImageViewActivity;

/**
 * 点店铺图标：全屏查看图标。
 */
class LogoClickListener implements View.OnClickListener {
	final ShopInfoLayout layout;

	LogoClickListener(ShopInfoLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(layout.context, ImageViewActivity.class);
		intent.putExtra("img_id", layout.logoId);
		layout.context.startActivity(intent);
	}
}
