package selnotia.koudaits;

class ClearCacheDismissRunnable implements Runnable{
	final ClearCacheTask owner;
	ClearCacheDismissRunnable(ClearCacheTask owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		// Shows the dialog. The result runnable dismisses it.
		owner.owner.dialog.show();
	}
}
