/*
 * Asks for confirmation before unbinding the shop. The positive button runs the unbind through
 * UnbindConfirmListener, and the negative button has no listener, so it only closes the dialog.
 */
package selnotia.koudaits;

import android.app.AlertDialog;
import android.view.View;

class UnbindShopClickListener implements View.OnClickListener {
	final DGCUserHomeActivity activity;

	UnbindShopClickListener(DGCUserHomeActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity).setTitle("确定解绑我的商铺？")
				.setMessage("解绑手，您的店铺将从个人中心、个人主页中去掉，您的朋友们将无法直接找到你的店铺")
				.setPositiveButton("解绑", new UnbindConfirmListener(this))
				.setNegativeButton("取消", null).create().show();
		return;
	}
}
