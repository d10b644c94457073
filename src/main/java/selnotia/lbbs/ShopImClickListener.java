/*
 * Opens ImActivity to chat with this shop. The activity's shopId goes in the shop_id extra and its
 * udid in the phone_uid extra.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.basic.ImActivity;

/**
 * 联系商家：打开和这家商铺的对话。
 */
class ShopImClickListener implements View.OnClickListener {
	final LbbsShopHomeActivity activity;

	ShopImClickListener(LbbsShopHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ImActivity.class);
		intent.putExtra("shop_id", activity.shopId);
		intent.putExtra("phone_uid", activity.udid);
		activity.startActivity(intent);
	}
}
