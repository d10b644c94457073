/*
 * Supplies the host used for service and image requests: a path saved in LocalStore under the
 * remote_service_path key, falling back to the shop_service_host string resource. saveServicePath
 * stores or removes that value and, when the host changes and an update is requested, schedules a
 * ServerChangeTask 500 ms later on the requester's handler if UserHomeActivity.logout returns
 * true. buildUrl delegates to ImageUrlBuilder for positive resource ids only.
 */
package selnotia.net;

import android.content.Context;

import com.eltevio.dgc.ImageUrlBuilder;

import selnotia.basic.UserHomeActivity;
import selnotia.http.HttpRequester;
import selnotia.koudaits.R;
import selnotia.log.LocalStore;
import selnotia.log.Logger;

import org.json.JSONObject;

public class ServicePathManager {

	public static String LOG_TAG = "HttpUtil-TAG";
	Context context = null;
	HttpRequester requester = null;
	LocalStore pathStore = null;
	HttpRequester.RequestListener callback = new ServicePathRequestListener(this);
	ServicePathListener listener = null;


	public interface ServicePathListener {
		public void onResult(JSONObject json);
	}

	public ServicePathManager(Context context) {
		this.context = context;
		this.pathStore = new LocalStore(context, context.getString(R.string.remote_host_server_path_sec));
	}

	public String buildUrl(int urlResId) {
		String ret = null;
		if (urlResId > 0 && context != null) {
			ret = com.eltevio.dgc.ImageUrlBuilder.buildUrl(context, urlResId);
			Logger.log(LOG_TAG,"url:"+ret);
		}
		return ret;
	}

	public String getServicePath() {

		String path = null;

		if (context == null) {
			return path;
		}

		path = pathStore.getString(context.getString(R.string.remote_service_path));

		// This fallback means a null result comes only from a missing context.
		if (path == null) {
			path = context.getString(R.string.shop_service_host);
		}

		return path;
	}

	boolean saveServicePath(String newServer, boolean needUpdate) {
		Logger.log(LOG_TAG,"into  saveServicePath path："+newServer+" needLogin:"+needUpdate);
		boolean ret = false;

		String oldServer = getServicePath();
		if (!oldServer.equals(newServer) && newServer != null) {

			Logger.log(LOG_TAG, "get new-server-url:" + newServer + " old:" + oldServer);
			if (needUpdate && UserHomeActivity.logout(requester.getStore())) {
				requester.handler.postDelayed(new ServerChangeTask(this),500);
			}
		}

		// A null newServer skips the change check and removes the saved path, so getServicePath
		// falls back to the resource again.
		if (newServer != null) {
			ret = pathStore.put(context.getString(R.string.remote_service_path),
					newServer);
		} else {
			ret = pathStore.remove(context.getString(R.string.remote_service_path));
		}

		Logger.log(LOG_TAG, "save new-url:" + newServer + " old-url:" + oldServer);
		return ret;
	}
};
