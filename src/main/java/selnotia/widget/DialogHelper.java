/*
 * One helper per Context, fetched through getInstance. It opens a MessageDialog whose body is a
 * WebView loaded from the service host, and keeps at most one such dialog open.
 */
package selnotia.widget;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import selnotia.net.ServicePathManager;

/**
 * 每个界面共用一个的提示框助手：显示服务器上的说明页（如用户协议），界面切换时关掉留下的提示框。
 */
public class DialogHelper {
	static DialogHelper instance = null;

	final Context context;
	MessageDialog dialog = null;

	DialogHelper(Context context) {
		this.context = context;
	}

	public static DialogHelper getInstance(Context context) {
		// A different Context replaces the cached helper. The old helper, and any dialog it still
		// holds, is no longer referenced from here.
		if (instance == null || instance.context != context)
			instance = new DialogHelper(context);
		return instance;
	}

	/** path 是服务器上的路径；tipsId 是提示的编号，现在的提示都是 "0"。 */
	public void showTipsDialog(String title, String tipsId, String path) {
		// Closing the previous dialog first keeps at most one tips dialog open.
		dismiss();
		WebView page = new WebView(context);
		page.loadUrl("http://" + new ServicePathManager(context).getServicePath() + path);
		dialog = MessageDialog.create(context).setTitle(title).setMessageVisibility(View.GONE)
				.setBody(page).setButton(1, null);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
