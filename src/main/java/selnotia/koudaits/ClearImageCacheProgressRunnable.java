/*
 * Shows the click listener's dialog; the image cache task posts it before clearing.
 */
package selnotia.koudaits;

class ClearImageCacheProgressRunnable implements Runnable{
	final ClearImageCacheTask owner;
	ClearImageCacheProgressRunnable(ClearImageCacheTask owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.owner.dialog.show();
	}
}
