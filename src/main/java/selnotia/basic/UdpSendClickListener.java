package selnotia.basic;

import android.view.View;

/**
 * Sends the typed message over UDP and shows it on the right.
 */
class UdpSendClickListener implements View.OnClickListener {
	final UdpImActivity activity;

	UdpSendClickListener(UdpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String msg = activity.msgEdit.getText().toString();
		if (msg.length() > 0 && activity.sendMessage(msg))
			activity.appendMessage(msg, "right");
	}
}
