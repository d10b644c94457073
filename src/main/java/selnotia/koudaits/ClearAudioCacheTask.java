package selnotia.koudaits;

import selnotia.log.FileHelper;

class ClearAudioCacheTask implements Runnable {
	final ClearAudioCacheClickListener owner;

	ClearAudioCacheTask(ClearAudioCacheClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Shows the dialog, clears audio directories, then posts the result, each UI step via
		// the activity's handler.
		owner.activity.handler.postDelayed(new ClearAudioCacheProgressRunnable(this), 10);
		boolean cleared = FileHelper.getInstance(owner.activity)
				.clearAudioDirs();
		owner.activity.handler.postDelayed(new ClearAudioCacheResultRunnable(this,cleared), 10);
	}
}
