/*
 * Handles the simple title bar's back button. It casts the layout's context to Activity, so the
 * layout must sit in an Activity, and triggers a back press.
 */
package selnotia.widget;

import android.app.Activity;
import android.view.View;

/**
 * 简单标题栏的返回按钮：按一次返回键。
 */
class SimpleBackClickListener implements View.OnClickListener {
	final TitleSimpleLayout layout;

	SimpleBackClickListener(TitleSimpleLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		((Activity) layout.context).onBackPressed();
	}
}
