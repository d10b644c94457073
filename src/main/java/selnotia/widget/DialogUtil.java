/*
 * Loading dialog built from R.layout.loading with the dialog theme. create attaches a click
 * listener to its content view and returns it without showing it.
 */
package selnotia.widget;

import android.content.Context;
import android.view.View;

import selnotia.koudaits.R;

/**
 * 等待对话框，建好后不显示，由调用者在耗时操作前后 show / dismiss。
 */
public class DialogUtil extends LoadingDialog {

	DialogUtil(Context context) {
		super(context, 200, 200, R.layout.loading, R.style.Theme_dialog);
	}

	public static DialogUtil create(Context context, View.OnClickListener listener) {
		DialogUtil dialog = new DialogUtil(context);
		// The listener is attached to the content view, not the dialog, so it fires on taps on the
		// loading layout.
		dialog.contentView.setOnClickListener(listener);
		return dialog;
	}
}
