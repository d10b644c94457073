/*
 * Title bar back button: it calls onBackPressed on the layout's context, which must be an Activity
 * for the cast to succeed.
 */
package selnotia.widget;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏的返回按钮：按一次返回键。
 */
class BackClickListener implements View.OnClickListener {
	final TitleLayout layout;

	BackClickListener(TitleLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		((Activity) layout.context).onBackPressed();
	}
}
