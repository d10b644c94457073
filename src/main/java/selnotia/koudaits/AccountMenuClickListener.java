/*
 * Shows a three-button account dialog over the user home activity. Each button's listener holds
 * this object and reaches the activity through its activity field.
 */
package selnotia.koudaits;

import android.view.View;

import selnotia.widget.MessageDialog;

class AccountMenuClickListener implements View.OnClickListener {
	final DGCUserHomeActivity activity;

	AccountMenuClickListener(final DGCUserHomeActivity o) {
		activity = o;
	}

	@Override
	public void onClick(View v) {

		MessageDialog dlg = MessageDialog.create(activity);

		// The ids 1, 2 and 4 are handed to MessageDialog.addButton along with each button's
		// listener.
		dlg.setTitle("管理帐号").setMessage("修改帐号信息/切换帐号登录/退出登录")
				.addButton("修改", 1, new AccountMenuEditListener(this))
				.addButton("切换", 2, new AccountMenuSwitchListener(this))
				.addButton("退出", 4, new AccountMenuLogoutListener(this));

		dlg.show();

	}
}
