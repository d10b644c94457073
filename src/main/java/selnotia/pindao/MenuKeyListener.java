/*
 * Acts only on key-up of BACK or MENU while a popup exists. All other keys, and the key-down,
 * return false and are passed on.
 */
package selnotia.pindao;

import android.view.KeyEvent;
import android.view.View;

import com.ljp.laucher.util.LauncherConfig;

/**
 * 弹出菜单里按返回键或菜单键：收起菜单。
 */
class MenuKeyListener implements View.OnKeyListener {
	final PindaoActivity activity;

	MenuKeyListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				&& event.getAction() == KeyEvent.ACTION_UP && activity.popupMenu != null) {
			// The shared menuShowing flag is cleared before dismiss, so other code sees the menu
			// as closed.
			LauncherConfig.menuShowing = false;
			activity.popupMenu.dismiss();
			return true;
		}
		return false;
	}
}
