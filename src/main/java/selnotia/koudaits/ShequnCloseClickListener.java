/*
 * Closes the shequn creator activity by finishing it when the attached view is clicked.
 */
package selnotia.koudaits;

import android.view.View;

class ShequnCloseClickListener implements View.OnClickListener {
	final HuashuoShequnCreatorActivity activity;

	ShequnCloseClickListener(HuashuoShequnCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
