/*
 * Share dialog copy button: it puts the provider's share text on the system clipboard and shows a
 * short toast.
 */
package selnotia.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

/**
 * 文字分享窗口的“复制”：把提供者给的分享文字放进剪贴板。
 */
class CopyShareTextClickListener implements View.OnClickListener {
	final CSShareLayout.ShareTextProvider provider;
	final Context context;

	CopyShareTextClickListener(CSShareLayout.ShareTextProvider provider, Context context) {
		this.provider = provider;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(provider.getShareText());
		// The toast is shown after every copy, whatever text the provider returned.
		Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}
}
