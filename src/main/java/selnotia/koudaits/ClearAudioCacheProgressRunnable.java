/*
 * Shows the dialog reached through the owning audio cache task's own owner when run.
 */
package selnotia.koudaits;

class ClearAudioCacheProgressRunnable implements Runnable{
	final ClearAudioCacheTask owner;
	ClearAudioCacheProgressRunnable(ClearAudioCacheTask owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.owner.dialog.show();
	}
}
