package selnotia.widget;

import android.text.Html;
import android.widget.TextView;

import selnotia.koudaits.R;

/**
 * Shows the elapsed recording time in the record popup.
 */
class RecordTimeUpdater implements Runnable {
 
	/** The owner. */
	final AudioRecordLayout owner;
	
	/**
	 * Instantiates a new record time updater.
	 *
	 * @param owner the owner
	 */
	RecordTimeUpdater(AudioRecordLayout owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.popView != null) {
			TextView nowTime = (TextView) owner.popView.findViewById(R.id.now_time);

			if (nowTime != null) {
				// Seconds are rounded up, so 1200 ms elapsed shows 2 and 0 ms shows 0. update()
				// re-applies the popup after the text change.
				nowTime.setText(Html.fromHtml("已录<font color=#7bc5f4>"
						+ (long) Math.ceil((System.currentTimeMillis() - owner.startTime) / 1000.0) + "</font>秒..."));
				owner.audioPopWin.update();
			}
		}
	}
	
}
