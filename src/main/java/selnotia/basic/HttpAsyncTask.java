package selnotia.basic;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * A request callback whose extraRun gets the answer (a JSONObject, null on failure) on the main
 * thread, so it may touch the views. One instance serves one request.
 */
public abstract class HttpAsyncTask implements JsonLoadCallback, Runnable {

	final Handler handler = new Handler(Looper.getMainLooper());
	JSONObject result = null;

	public abstract void extraRun(Object jsonObj);

	@Override
	public void onLoaded(JSONObject json) {
		result = json;
		handler.post(this);
	}

	@Override
	public void run() {
		extraRun(result);
	}
}
