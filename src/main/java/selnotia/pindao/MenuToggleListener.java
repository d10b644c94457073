/*
 * All of the logic lives in toggleMenu on the held PindaoActivity; this listener only forwards the
 * click.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 标题栏右侧按钮：弹出或收起频道菜单。
 */
class MenuToggleListener implements View.OnClickListener {
	final PindaoActivity activity;

	MenuToggleListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleMenu();
	}
}
