/*
 * Wraps a caller's button listener. It runs the listener first, then dismisses when the dialog's
 * closeOnClick is set or when there is no listener, so a button with no listener always closes the
 * dialog.
 */
package selnotia.widget;

import android.view.View;

/**
 * MessageDialog 按钮的点击：先交给调用者的监听器，再按设置关闭对话框（没有监听器的按钮总是关闭）。
 */
class MessageButtonClickListener implements View.OnClickListener {
	final MessageDialog dialog;
	final View.OnClickListener listener;

	MessageButtonClickListener(MessageDialog dialog, View.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onClick(v);
		if (dialog.closeOnClick || listener == null)
			dialog.dismiss();
	}
}
