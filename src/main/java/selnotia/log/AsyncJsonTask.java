/*
 * Wraps two optional Runnables in an AsyncTask: background runs in doInBackground, onDone runs in
 * onPostExecute after it, and any String params passed to execute are ignored.
 */
package selnotia.log;

import android.os.AsyncTask;

/**
 * 后台线程里跑 background，完成后在界面线程里跑 onDone，两者都可为 null。
 */
public class AsyncJsonTask extends AsyncTask<String, Void, Void> {

	final Runnable background;
	final Runnable onDone;

	public AsyncJsonTask(Runnable background, Runnable onDone) {
		this.background = background;
		this.onDone = onDone;
	}

	@Override
	protected Void doInBackground(String... params) {
		if (background != null) {
			background.run();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onDone != null) {
			onDone.run();
		}
	}
}
