/*
 * Reports the outcome of clearing the image caches once posted back to the activity's handler: it
 * logs both flags, toasts success or failure, then dismisses the dialog.
 */
package selnotia.koudaits;

import android.widget.Toast;

import selnotia.log.Logger;

class ClearImageCacheResultRunnable implements Runnable{
	final ClearImageCacheTask owner;
	final boolean cacheCleared;
	final boolean imgCacheCleared;

	ClearImageCacheResultRunnable(ClearImageCacheTask owner, boolean cleared, boolean cleared2){
		this.owner = owner;
		cacheCleared = cleared;
		imgCacheCleared = cleared2;
	}

	@Override
	public void run() {
		Logger.debug(owner.owner.activity.TAG, "clear image cache:" + cacheCleared + " and clean imgWH32:" + imgCacheCleared);

		// Success is shown if either directory was cleared; failure only when both flags are
		// false.
		if (cacheCleared || imgCacheCleared)
			Toast.makeText(owner.owner.activity, "清除缓存成功！",
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(owner.owner.activity, "清除缓存失败！",
					Toast.LENGTH_SHORT).show();
		owner.owner.dialog.dismiss();
	}
}
