/*
 * Clears the phone, name and both password fields of a UserRegistActivity and hides its load
 * result view.
 */
package selnotia.basic;

import android.view.View;

/**
 * The title's refresh button empties the form.
 */
class TitleRefreshListener implements View.OnClickListener {
	final UserRegistActivity activity;

	TitleRefreshListener(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.phoneView.setText("");
		activity.nameView.setText("");
		activity.pwd1View.setText("");
		activity.pwd2View.setText("");
		// GONE also frees the view's layout space.
		activity.loadResultView.setVisibility(View.GONE);
	}
}
