/*
 * Runs the user home activity's unbindShop when the unbind dialog's button is pressed; the button
 * index is ignored.
 */
package selnotia.koudaits;

import android.content.DialogInterface;

class UnbindConfirmListener implements DialogInterface.OnClickListener {
	final UnbindShopClickListener owner;

	UnbindConfirmListener(UnbindShopClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.unbindShop();
	}
}
