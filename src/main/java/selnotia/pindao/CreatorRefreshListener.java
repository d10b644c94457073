/*
 * A click listener that resets the creator form: it empties both text inputs, unchecks every
 * status box and reloads the logo.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 标题栏的刷新：清空表单重填。
 */
class CreatorRefreshListener implements View.OnClickListener {
	final PindaoHuashuoCreatorActivity activity;

	CreatorRefreshListener(PindaoHuashuoCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// imageId is reset before loadLogo runs, so the reload sees the reset id.
		activity.imageId = "0";
		activity.nameInput.setText("");
		activity.descInput.setText("");
		for (int i = 0; i < activity.statusChecks.length; i++)
			activity.statusChecks[i].setChecked(false);
		activity.loadLogo();
	}
}
