/*
 * Each click toggles the app-wide sliding menu held in AppState.slidingMenu, and does nothing
 * while that field is null.
 */
package selnotia.widget;

import android.view.View;

import selnotia.koudaits.AppState;

/**
 * 作为主界面一页时标题栏左边的菜单按钮（或标签栏的“更多”按钮）：开合侧滑菜单。
 */
class MenuClickListener implements View.OnClickListener {
	final View owner;

	MenuClickListener(View owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (AppState.slidingMenu != null)
			AppState.slidingMenu.toggle();
	}
}
