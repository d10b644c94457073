/*
 * Opens PindaoTjActivity and then hides the main activity's tipsView.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.pindao.PindaoTjActivity;

class PindaoTjEntryClickListener implements View.OnClickListener {
	final DGCMainActivity activity;

	PindaoTjEntryClickListener(final DGCMainActivity o) {
		activity = o;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PindaoTjActivity.class);
		activity.startActivity(intent);
		activity.tipsView.setVisibility(View.GONE);
	}
}
