/*
 * Each tap starts a new BackgroundTask running ClearAudioCacheTask, which reads the activity and
 * dialog held here to show progress and report the result.
 */
package selnotia.koudaits;

import android.view.View;

import selnotia.log.BackgroundTask;
import selnotia.widget.DialogUtil;

class ClearAudioCacheClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;
	final DialogUtil dialog;

	ClearAudioCacheClickListener(HuashuoSettingActivity activity, DialogUtil dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		(new BackgroundTask(new ClearAudioCacheTask(this))).start();
	}
}
