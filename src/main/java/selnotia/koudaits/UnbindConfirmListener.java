package selnotia.koudaits;

import android.content.DialogInterface;

class UnbindConfirmListener implements DialogInterface.OnClickListener {
	final UnbindShopClickListener o;

	UnbindConfirmListener(UnbindShopClickListener b) {
		o = b;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Registered only on the positive button, so which is not checked.
		o.activity.unbindShop();
	}
}
