package selnotia.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import selnotia.net.HttpAsyncClient;
import selnotia.store.PrefStore;

/**
 * Posts a request by the string id of its path, with name/value pairs, through HttpAsyncClient and
 * answers the listener on the main thread: onRequestStart, then onParse (on the worker thread
 * when async is set, else on the main thread), then onResult.
 */
public class HttpRequester {

	public interface RequestListener {
		/** main thread, before the request goes out */
		public void onRequestStart();

		/** parses the answer; worker thread if setAsync(true) */
		public boolean onParse(JSONObject json);

		/** main thread, after onParse */
		public boolean onResult(JSONObject json);
	}

	/** runs on the main thread */
	public final Handler handler = new Handler(Looper.getMainLooper());

	HttpAsyncClient client = null;
	RequestListener listener = null;
	boolean async = false;
	boolean showProgress = false;
	volatile boolean running = false;
	ProgressDialog progressDialog = null;

	public HttpRequester(PrefStore store) {
		this.client = new HttpAsyncClient(store);
	}

	public HttpRequester(Context context) {
		this(new PrefStore(context));
	}

	public HttpRequester(HttpAsyncClient client) {
		this.client = client;
	}

	public PrefStore getStore() {
		return client.getConfig();
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isRunning() {
		return running;
	}

	/** kv alternate name and value */
	public void request(int urlResId, Object... kv) {
		onStart();
		client.postByResource(urlResId, new RequestLoadCallback(this, listener, async), kv);
	}

	/** like request, to a full url */
	public void requestUrl(String url, Object... kv) {
		onStart();
		client.post(url, new RequestLoadCallback(this, listener, async), kv);
	}

	void onStart() {
		running = true;
		Runnable start = new RequestStartRunnable(this, listener);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			start.run();
		} else {
			handler.post(start);
		}
	}

	void showProgress() {
		Context context = getStore().getContext();
		if (showProgress && progressDialog == null && context instanceof Activity) {
			progressDialog = ProgressDialog.show(context, null, "正在加载...", true, true);
		}
	}

	void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
