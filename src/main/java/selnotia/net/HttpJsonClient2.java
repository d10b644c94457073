/*
 * request builds a UTF-8 form POST and get builds a GET, and both go through execute. execute
 * creates a new DefaultHttpClient for each call with 60-second connect and read timeouts, accepts
 * only status 200, logs the body and parses it as a JSON object.
 */
package selnotia.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import selnotia.log.Logger;

/**
 * Synchronous JSON requests on the caller's thread. Any failure or a status other than 200 gives
 * null.
 */
public class HttpJsonClient2 {
	static final String TAG = "HttpJsonClient2-TAG";

	/** UTF-8 form POST of the name/value pairs in kv, as they are. */
	public static JSONObject request(String url, Object... kv) {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		// kv alternates name and value, and "" + turns each into a string, so null becomes "null".
		// request(url, "uid", 12, "page", 0) sends uid=12&page=0. An odd count runs past the end
		// of kv and throws.
		for (int i = 0; i < kv.length; i += 2) {
			data.add(new BasicNameValuePair("" + kv[i], "" + kv[i + 1]));
		}
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			// If the form body cannot be built, nothing is sent.
			return null;
		}
		return execute(post);
	}

	public static JSONObject get(String url) {
		return execute(new HttpGet(url));
	}

	static JSONObject execute(HttpRequestBase request) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				Logger.log(TAG, "http-status:" + response.getStatusLine().getStatusCode());
				return null;
			}
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			Logger.log(TAG, "ret-json:" + body);
			// A body that is not a JSON object, such as an array, throws inside the try and gives
			// null.
			return new JSONObject(body);
		} catch (Exception e) {
			Logger.log(TAG, "failed:" + e.getMessage());
			return null;
		} finally {
			// Each call has its own client, so shutting it down in finally releases the connection
			// on success, error and non-200 alike.
			client.getConnectionManager().shutdown();
		}
	}
}
