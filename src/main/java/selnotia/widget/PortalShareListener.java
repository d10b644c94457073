/*
 * Copies share text to the clipboard. CsKeyUtil.keyOf turns the provider's current portal info
 * into text; a null result falls back to the cs_share_msg string resource. A toast then confirms
 * the copy.
 */
package selnotia.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import selnotia.imgtext.CsKeyUtil;
import selnotia.koudaits.R;

/**
 * 分享窗口的“复制”：把传送门的分享文字放进剪贴板，以便粘贴到别处。
 */
class PortalShareListener implements View.OnClickListener {
	final CSShareLayout.PortalInfoProvider provider;
	final Context context;

	PortalShareListener(CSShareLayout.PortalInfoProvider provider, Context context) {
		this.provider = provider;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		String text = CsKeyUtil.keyOf(provider.getPortalInfo());
		if (text == null)
			text = context.getString(R.string.cs_share_msg);
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
		Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}
}
