/*
 * Shows a shop's home screen. It takes the shop id from the launching intent, sets the title bar,
 * hands the id to the shop info view and wires the contact button.
 */
package selnotia.lbbs;

import android.os.Bundle;
import android.view.Window;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.koudaits.R;
import selnotia.widget.ShopInfoLayout;
import selnotia.widget.TitleLayout;

/**
 * 商铺主页：按 shop_id 显示商铺的图标、名称、公告和地址，可以联系商家。
 */
public class LbbsShopHomeActivity extends SelnotiaBaseActivity {

	String shopId = null;
	ShopInfoLayout shopInfoLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lbbs_shop_home);

		// Null when the intent has no shop_id extra; it is passed on unchanged.
		shopId = getIntent().getStringExtra("shop_id");

		TitleLayout titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("商铺主页");
		titleLayout.showButtons(true, false, false);

		shopInfoLayout = (ShopInfoLayout) findViewById(R.id.shop_info_layout);
		shopInfoLayout.setShopId(shopId);

		findViewById(R.id.im_btn).setOnClickListener(new ShopImClickListener(this));
	}
}
