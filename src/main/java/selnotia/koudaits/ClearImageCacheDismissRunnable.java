package selnotia.koudaits;

class ClearImageCacheDismissRunnable implements Runnable{
	final ClearImageCacheTask owner;
	ClearImageCacheDismissRunnable(ClearImageCacheTask owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		// Shows the dialog. The result runnable dismisses it.
		owner.owner.dialog.show();
	}
}
