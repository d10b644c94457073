/*
 * Posted by the clear task with the outcome of clearing the audio directories. On the handler's
 * thread it shows a success or failure toast and closes the dialog that the progress runnable
 * opened.
 */
package selnotia.koudaits;

import android.widget.Toast;

class ClearAudioCacheResultRunnable implements Runnable{
	final ClearAudioCacheTask owner;
	final boolean cleared;

	ClearAudioCacheResultRunnable(ClearAudioCacheTask owner, boolean cleared){
		this.owner = owner;
		this.cleared = cleared;
	}

	@Override
	public void run() {
		// Reports the clearAudioDirs outcome. The dialog is dismissed on both outcomes.
		if (cleared)
			Toast.makeText(owner.owner.activity, "清除缓存成功！",
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(owner.owner.activity, "清除缓存失败！",
					Toast.LENGTH_SHORT).show();
		owner.owner.dialog.dismiss();
	}
}
