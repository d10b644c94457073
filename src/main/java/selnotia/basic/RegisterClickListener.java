/*
 * Opens the registration screen from UdpImActivity without finishing it, so backing out of
 * registration returns there.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

class RegisterClickListener implements View.OnClickListener {
	final UdpImActivity activity;

	RegisterClickListener(UdpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserRegistActivity.class));
	}
}
