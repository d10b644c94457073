/*
 * Sends GET, url-encoded POST and multipart upload requests on background threads, and hands each
 * JsonLoadCallback parsed JSON, an error object, or null. Before get, post and postByResource
 * start a thread, they reload the session id, udid and safe_md5 values from PrefStore and read the
 * network type, then append these as s_* parameters. Each worker thread builds its own
 * DefaultHttpClient with the shared timeouts and records it in httpClient for shutdownClient. On
 * HTTP 200 it parses the body; a session_error reply triggers refreshSession, which rewrites or
 * clears the stored session values, and the callback gets a session_failed object instead.
 * Connection failures and timeouts become connect_failed objects through handleRequestError; other
 * failures and non-200 statuses give null.
 */
package selnotia.net;

import android.content.Context;

import selnotia.store.PrefStore;
import selnotia.log.Logger;
import selnotia.log.NetworkUtil;
import selnotia.koudaits.AppState;
import selnotia.koudaits.R;

import java.io.File;
import java.net.ConnectException;
import java.net.ProxySelector;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpAsyncClient {
	/**
	 * Timeouts in milliseconds: 60 000 ms to connect and 600 000 ms (ten minutes) per socket read.
	 * The worker threads read both fields when they run, so a change made before a request starts
	 * applies to it.
	 */
	public int connectTimeout = 60 * 1000;
	public int readTimeout = 60 * 1000 * 10;
	protected String netStatus;
	protected String version;
	
	private final boolean active=true;
	protected PrefStore config = null;
	
	//get from preferences
	/** 会话ID */
	protected String sessionId;
	protected String udid;
	protected String safeMd5;
	protected String kind;
	
	protected String shopServiceHost;

	/**
	 * 获取会话信息地址
	 * */
	protected String sessionUrl = null;

	/**
	 * 获取或者添加用户信息地址
	 * */
	protected String udidUrl = null;
	public String errorMsg = null;
	/**
	 * Holds only the client created by the most recently started worker thread, since each thread
	 * overwrites it.
	 */
	protected DefaultHttpClient httpClient=null;
	/** 地址分析管理器 */
	protected ServicePathManager urlResolver=null;

	/**
	 * With a null config, all setup is skipped: urlResolver, the URLs, kind and version stay null
	 * and getContext returns null.
	 */
	public HttpAsyncClient(PrefStore config) {
		this.config=config;
		if(config!=null) {
			loadSessionParams();
			urlResolver=new ServicePathManager(config.getContext());

			shopServiceHost = config.getContext().getString(R.string.shop_service_host);
			kind = config.getContext().getString(R.string.ibg_kind);
			version = config.getContext().getResources().getString(R.string.version);
			sessionUrl = urlResolver.buildUrl(R.string.get_sessionid_url);
			udidUrl = urlResolver.buildUrl(R.string.phone_user_udid_url);
		}
	}
	
	public PrefStore getConfig() {
		return config;
	}
	
	public Context getContext() {
		return ((config!=null)?config.getContext():null);
	}
	
	/**
	 * Called at the start of get, post and postByResource so each request carries the latest
	 * stored values, including a session id that refreshSession wrote. It also clears errorMsg.
	 */
	protected void loadSessionParams() {
		this.errorMsg=null;
		this.sessionId = this.config.getValue("session_id");
		this.udid = this.config.getValue("ibg_udid");
		this.safeMd5 = this.config.getValue("safe_md5");
	}

	/**
	 * The JVM DNS cache lifetime is set to zero before the null check, so host lookups are not
	 * cached even without a context. Example: type -1 gives "no", type 1 gives "2G/3G", and any
	 * other type gives "wifi".
	 */
	protected void updateNetworkStatus() {
		Security.setProperty("networkaddress.cache.ttl", "0");
		if(config==null || config.getContext()==null) return;
		int nw = NetworkUtil.getNetworkType(config.getContext());
		if (nw != -1) {
			this.netStatus = (nw == 1) ? "2G/3G" : "wifi";
		} else {
			this.netStatus = "no";
		}
	}	
	
	/**
	 * Every id except user_status_all_url notifies AppState that a request is starting; get and
	 * post pass 0 and so always notify.
	 */
	protected void handleStatusRequest(int serviceId) { switch(serviceId) {
		case R.string.user_status_all_url:break;
		default:AppState.onRequestStart();break;
	 }}
	
	protected void addHeaders(HttpRequestBase request) {
		request.setHeader("Accept-Encoding", "gzip, deflate");
	}
	
	/**
	 * Returns true when it has already answered the callback. A refused or unreachable host, an
	 * unknown host, or any exception while NetworkUtil reports -1 gives a connect_failed object
	 * with a no-network message. Because that branch is tested first, a timeout while offline also
	 * gets the no-network message. A connect timeout with a network gives the busy message.
	 * Anything else returns false, and the caller then sends null.
	 */
	protected boolean handleRequestError(Exception e, JsonLoadCallback callback) {
		boolean handled=true;
		if (e instanceof HttpHostConnectException
				|| e instanceof ConnectException // httpclient 4.5 leaves a refused connection unwrapped
				|| e instanceof UnknownHostException
				|| NetworkUtil.getNetworkType(config.getContext())==-1) {
			// show no-network.
			e.printStackTrace();
			JSONObject errJson = new JSONObject();
			try {
				errJson.put("ret", false);
				errJson.put("connect_failed",true);
				errJson.put("msg", "无法联网");
			} catch (Exception e2) {
			}
			callback.onLoaded(errJson);
		} else if(e instanceof ConnectTimeoutException) {
			e.printStackTrace();
			JSONObject errJson = new JSONObject();
			try {
				errJson.put("ret", false);
				errJson.put("connect_failed",true);
				errJson.put("msg", "网络繁忙");
			} catch (Exception e2) {
			}
			callback.onLoaded(errJson);
		} else {
			handled=false;
		}
		return handled;
	}
	
	/**
	 * Replaces the entity with a decompressing wrapper when the Content-Encoding header lists
	 * gzip; entities without that header stay as they are. Only the GET and form POST threads call
	 * it, and only after a 200 status.
	 */
	protected void decodeGzip(HttpResponse httpResponse) {
		HttpEntity entity = httpResponse.getEntity();
		Header ceheader = entity.getContentEncoding();
		if (ceheader != null) {
			HeaderElement[] codecs = ceheader.getElements();
			for (HeaderElement code : codecs) {
				if (code.getName().equalsIgnoreCase("gzip")) {
					httpResponse.setEntity(new GzipDecompressingEntity(entity));
					Logger.debug("HttpAsyn-TAG", "decode rsp from gzip!");
				}
			}
		}		
	}
	
	/**
	 * Returns false only for a body with ret false and msg equal to session_error. Null,
	 * {"ret":true} or {"ret":false,"msg":"other"} give true. A body without ret, or with ret false
	 * and no msg, throws inside the try and also gives true.
	 */
	public boolean isSessionValid(JSONObject ret_json) {
		boolean flag = true;
		if(ret_json==null) return flag;
		try {
			//{"ret":false,"msg":"session_error"}
			if (null != ret_json && (false == ret_json.getBoolean("ret"))
					&& ret_json.getString("msg").equals("session_error")) {
				flag = false;
			}
		} catch (Exception ex) {
			Logger.debug(
					"HttpAsyn-TAG",
					""
							+ ((ex != null) ? ex.getLocalizedMessage()
									: "null"));
		}
		return flag;
	}
	
	public void get(String urlAndParams, JsonLoadCallback callback) {
		loadSessionParams();
		updateNetworkStatus();
		handleStatusRequest(0);
		
		if (null != urlAndParams && null != callback) {
			if (urlAndParams.lastIndexOf('?') > 0) {
				urlAndParams = urlAndParams + "&s_id=" + sessionId + "&s_udid="
						+ udid + "&s_ibg_kind="+kind+"&s_ibg_ver="+version+"&s_net_status="+netStatus;
			} else {
				urlAndParams = urlAndParams + "?s_id=" + sessionId + "&s_udid="
						+ udid + "&s_ibg_kind="+kind+"&s_ibg_ver="+version+"&s_net_status="+netStatus;
			}
			new JsonGetThread(urlAndParams, callback).start();
		}
	}
	
	/**
	 * params alternate key and value and are turned into strings by concatenation, so a null
	 * becomes "null". An odd count throws ArrayIndexOutOfBoundsException before any thread starts.
	 * A fixed testcode field and the session fields follow the caller's pairs.
	 */
	public void post(String url, JsonLoadCallback callback, Object... params) {
		loadSessionParams();
		updateNetworkStatus();
		handleStatusRequest(0);
		
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        for(int i=0;i<params.length;i+=2) {
        	data.add(new BasicNameValuePair(""+params[i], ""+params[i+1]));
        }
        data.add(new BasicNameValuePair("testcode", "测试内容编码"));
        data.add(new BasicNameValuePair("s_id", sessionId));
        data.add(new BasicNameValuePair("s_udid", udid));
        data.add(new BasicNameValuePair("s_ibg_kind", kind));
        data.add(new BasicNameValuePair("s_ibg_ver", version));
        data.add(new BasicNameValuePair("s_net_status", netStatus));
        new JsonPostThread(url, data, callback).start();		
	}
	
	/**
	 * Builds the same form as post but without testcode, and sends it to the URL that urlResolver
	 * builds from the resource id. Passing the id to handleStatusRequest lets user_status_all_url
	 * run without notifying AppState.
	 */
	public void postByResource(int serviceId, JsonLoadCallback callback, Object... params) {
		loadSessionParams();
		updateNetworkStatus();
		
		handleStatusRequest(serviceId);
		
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        for(int i=0;i<params.length;i+=2) {
        	data.add(new BasicNameValuePair(""+params[i], ""+params[i+1]));
        }
        data.add(new BasicNameValuePair("s_id", sessionId));
        data.add(new BasicNameValuePair("s_udid", udid));
        data.add(new BasicNameValuePair("s_ibg_kind", kind));
        data.add(new BasicNameValuePair("s_ibg_ver", version));
        data.add(new BasicNameValuePair("s_net_status", netStatus));
        String url = urlResolver.buildUrl(serviceId);
        new JsonPostThread(url, data, callback).start();		
	}
	
	/**
	 * Unlike get and post, neither upload method reloads session values, checks the network or
	 * appends the s_* fields. The two methods behave the same.
	 */
	public void uploadFile(String url, String paraName, File file, JsonLoadCallback callback, String... params) {
		new MultipartUploadThread(url, paraName, file, callback, params).start();
	}	
	
	public void uploadFileCompat(String url, String paraName, File file, JsonLoadCallback callback, String... params) {
		new MultipartUploadThread(url, paraName, file, callback, params).start();
	}	
	
	/**
	 * Builds the multipart body in the constructor on the calling thread and sends it in run. The
	 * body is sent without the gzip header or the decoding that the other two threads use.
	 */
	class MultipartUploadThread extends Thread {
		MultipartEntity mpEntity=null;
		HttpPost httPost =null;
		HttpResponse response = null;
		JsonLoadCallback callback = null;

		public MultipartUploadThread(String url, String paramName, File file,
				JsonLoadCallback callbackObj, String... params) {
			mpEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			this.callback = callbackObj;
			this.httPost =new HttpPost(url);
			this.response = null;
			// If building a part fails, the error is logged (response is still null here, so it
			// logs "failed:null"). run still sends the request, without an entity when setEntity
			// was not reached.
			try {
				for(int i=0;i<params.length;i+=2) {
					mpEntity.addPart(params[i], new StringBody(params[i+1], Charset.forName("UTF-8")));
				}
				mpEntity.addPart("testcode",new StringBody("测试内容编码", Charset.forName("UTF-8")));
				FileBody fileBody=new FileBody(file);
				mpEntity.addPart(paramName,fileBody);
				httPost.setEntity(mpEntity);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("HttpAsyn-TAG", "failed:"+ (response !=null?response.getStatusLine().toString():"null"));
			}
		
		}
		
		@Override
		public void run() {
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						connectTimeout);
				HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
				
				DefaultHttpClient client=new DefaultHttpClient(httpParams);
				// Recorded so that shutdownClient can close it.
				httpClient=client;
				
				response=client.execute(httPost);
				if(response.getStatusLine().getStatusCode()==200){
					String ret=EntityUtils.toString(response.getEntity());
					Logger.debug("HttpAsyn-TAG", ret);
					
					JSONObject json=new JSONObject(ret);
					
					// Callbacks run on this worker thread, not on the thread that started the
					// request; this holds for all three threads.
					if (isSessionValid(json)) {
						callback.onLoaded(json);
					} else {
						// On a session_error reply, a new session is fetched synchronously with
						// the stored udid and safe_md5 values. The original request is not resent:
						// the callback receives a session_failed object whose msg says whether the
						// refresh succeeded.
						JSONObject sessionIdJson = HttpJsonClient2.request(sessionUrl
								,"udid", udid ,"safe_md5" ,safeMd5);

						String errorMsg = null;
						boolean reloginOk = refreshSession(sessionIdJson);
						if (!reloginOk) {
							errorMsg = config.getContext().getString(R.string.session_timeout);
						} else {
							errorMsg = config.getContext().getString(R.string.session_refresh);
						}
						JSONObject errJson = new JSONObject();
						try {
							errJson.put("ret", false);
							errJson.put("session_failed",true);
							errJson.put("msg", errorMsg);
						} catch (Exception e) {
						}
						callback.onLoaded(errJson);
					}
				} else {
					Logger.debug("HttpAsyn-TAG", "HttpPostJsonThread-http-status:"+response.getStatusLine().getStatusCode());
					callback.onLoaded(null);
				}
			} catch (Exception e) {
				if(!handleRequestError(e, callback)) {
					e.printStackTrace();
					Logger.error("HttpAsyn-TAG", "failed:"+ (response !=null?response.getStatusLine().toString():"null"));
					callback.onLoaded(null);
				}
			}
		}
	}	
	
	/**
	 * Sends a UTF-8 url-encoded form POST that accepts gzip, then uses the same status, session
	 * and error handling as the upload thread.
	 */
	class JsonPostThread extends Thread {
		JsonLoadCallback callback = null;
		String url = null;
		List<NameValuePair> params = null;

		public JsonPostThread(String _url, List<NameValuePair> _params,
				JsonLoadCallback _callback) {
			this.url = _url;
			this.params = _params;
			this.callback = _callback;
		}

		public void run() {
			// Clears the shared errorMsg field; refreshSession may set it to udid-err later in
			// this run. The local errorMsg declared below only carries the callback message.
			errorMsg = null;
			Logger.debug("HttpAsyn-TAG", "into HttpPostJsonThread run");

			HttpPost httPost = new HttpPost(url);
			HttpResponse response = null;
			try {
				httPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						connectTimeout);
				HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
				DefaultHttpClient client=new DefaultHttpClient(httpParams);
				httpClient=client;
				addHeaders(httPost);
				response = client.execute(httPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					decodeGzip(response);
					String myStr = EntityUtils.toString(response.getEntity());
					Logger.debug("HttpAsyn-TAG", "ret-len:" + myStr.length());
					Logger.debug("HttpAsyn-TAG", "ret-json:" + myStr);
					JSONObject json = new JSONObject(myStr);

					if (isSessionValid(json)) {
						callback.onLoaded(json);
					} else {
						JSONObject sessionIdJson = HttpJsonClient2.request(sessionUrl
								,"udid", udid ,"safe_md5" ,safeMd5);

						String errorMsg = null;
						boolean reloginOk = refreshSession(sessionIdJson);
						if (!reloginOk) {
							errorMsg = config.getContext().getString(R.string.session_timeout);
						} else {
							errorMsg = config.getContext().getString(R.string.session_refresh);
						}
						JSONObject errJson = new JSONObject();
						try {
							errJson.put("ret", false);
							errJson.put("session_failed",true);
							errJson.put("msg", errorMsg);
						} catch (Exception e) {
						}
						callback.onLoaded(errJson);
					}
				} else {
					Logger.debug("HttpAsyn-TAG", "HttpPostJsonThread-http-status:"+response.getStatusLine().getStatusCode());
					callback.onLoaded(null);
				}
			} catch (Exception e) {
				if(!handleRequestError(e, callback)) {
					e.printStackTrace();
					Logger.debug("HttpAsyn-TAG", "failed:"+ (response !=null?response.getStatusLine().toString():"null"));
					callback.onLoaded(null);
				}
			}
		}
	}

	/**
	 * Sends the URL already built by get and accepts gzip; apart from proxy routing, its handling
	 * matches JsonPostThread.
	 */
	class JsonGetThread extends Thread {
		JsonLoadCallback callback = null;
		String url = null;

		public JsonGetThread(String _url, JsonLoadCallback _callback) {
			this.callback = _callback;
			this.url = _url;
		}

		public void run() {
			errorMsg = null;
			Logger.debug("HttpAsyn-TAG", "into HttpGetJsonThread run");

			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = null;
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						connectTimeout);
				HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
				DefaultHttpClient client=new DefaultHttpClient(httpParams);
				httpClient=client;
				// 与系统自带的 HttpClient 一样按系统代理设置连外部网站
				client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
				addHeaders(httpGet);
				response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					decodeGzip(response);
					String ret_json = EntityUtils
							.toString(response.getEntity());
					Logger.debug("HttpAsyn-TAG", "ret-len:" + ret_json.length());
					Logger.debug("HttpAsyn-TAG", "ret-json:" + ret_json);
					JSONObject json = new JSONObject(ret_json);

					if (isSessionValid(json)) {
						callback.onLoaded(json);
					} else {
						JSONObject sessionIdJson = HttpJsonClient2.request(sessionUrl
								,"udid" , udid ,"safe_md5" , safeMd5);

						String errorMsg = null;
						boolean reloginOk = refreshSession(sessionIdJson);
						if (!reloginOk) {
							errorMsg = config.getContext().getString(R.string.session_timeout);
						} else {
							errorMsg = config.getContext().getString(R.string.session_refresh);
						}
						JSONObject errJson = new JSONObject();
						try {
							errJson.put("ret", false);
							errJson.put("session_failed",true);
							errJson.put("msg", errorMsg);
						} catch (Exception e) {
						}
						callback.onLoaded(errJson);
					}
				} else {
					Logger.debug("HttpAsyn-TAG", "HttpGetJsonThread-http-status:"+response.getStatusLine().getStatusCode());
					callback.onLoaded(null);
				}
			} catch (Exception e) {
				if(!handleRequestError(e, callback)) {
					e.printStackTrace();
					Logger.debug("HttpAsyn-TAG", "failed:"+ (response !=null?response.getStatusLine().toString():"null"));
					callback.onLoaded(null);
				}
			}
		}
	}	
	
	/**
	 * 根据服务器返回的json会话对象更新本地会话信息
	 */
	boolean refreshSession(JSONObject session_json) {
		// Returns true only when the reply has ret true and a session_id string, which is stored
		// in both the field and config. A reply with ret false clears login_phone, ibg_udid and
		// session_id from config and sets errorMsg to udid-err. A null reply, or a reply missing
		// ret or session_id, returns false and changes nothing.
		boolean login_ok = false;
		if(session_json==null) return login_ok;
		try {
			Logger.debug("HttpAsyn-TAG",
					"session-id-json ret:" + session_json.optBoolean("ret"));
			if (null == session_json
					|| (false == session_json.getBoolean("ret"))) {
				if (this.config.getValue("login_phone") != null) {
					this.config.remove("login_phone");
				}
				this.config.remove("ibg_udid");
				this.config.remove("session_id");
				this.errorMsg = "udid-err";
			} else {
				this.sessionId = session_json.getString("session_id");
				this.config.put("session_id", this.sessionId, "");
				login_ok = true;
			}
		} catch (Exception ex) {
			Logger.error(
					"HttpAsyn-TAG",
					""
							+ ((ex != null) ? ex.getLocalizedMessage()
									: "null"));
		}
		return login_ok;
	}
	
	/**
	 * Shuts down only the connection manager of the last recorded client, and does nothing if no
	 * request thread has run yet.
	 */
	public void shutdownClient() {
		if(httpClient!=null) {
			this.httpClient.getConnectionManager().shutdown();
			Logger.debug("HttpAsyn-TAG", "connect shutdown!");
		}
	}
}
