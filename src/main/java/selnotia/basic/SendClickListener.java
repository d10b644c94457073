package selnotia.basic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Sends the typed message to the shop and shows it on the right; the opener (MsgShopActivity)
 * learns that the user replied.
 */
class SendClickListener implements View.OnClickListener {
	final ImActivity activity;

	SendClickListener(ImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String msg = activity.msgInput.getText().toString();
		if (activity.sendMsg(msg)) {
			activity.appendMsg(msg, "right", "" + System.currentTimeMillis() / 1000);
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("reply", true));
		}
	}
}
