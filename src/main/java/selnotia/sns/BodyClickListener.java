/*
 * A click on the results area hides the soft keyboard, using keyEdit's window token to find the
 * window. If getSystemService returns no InputMethodManager, nothing happens.
 */
package selnotia.sns;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 点结果区：收起输入法。
 */
class BodyClickListener implements View.OnClickListener {
	final UserFriendsSearchActivity activity;

	BodyClickListener(UserFriendsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(activity.keyEdit.getWindowToken(), 0);
	}
}
