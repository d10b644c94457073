/*
 * Opens LbbsShopHomeActivity for the shop id held by the user page, passed in the shop_id extra,
 * the same key ShopImClickListener uses.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * 点商铺栏：打开这位用户的商铺主页。
 */
class ShopInfoClickListener implements View.OnClickListener {
	final LbbsUserPageActivity activity;

	ShopInfoClickListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LbbsShopHomeActivity.class);
		intent.putExtra("shop_id", activity.shopId);
		activity.startActivity(intent);
	}
}
