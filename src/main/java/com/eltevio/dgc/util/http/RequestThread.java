/*
 * Performs the network part on its own thread. It builds a client with 60-second timeouts and the
 * system proxy, posts the form to task.url, and hands either the body or an error text to
 * ResponseDeliverTask on the main thread. A new client is built, and shut down again, for every
 * request.
 */
package com.eltevio.dgc.util.http;

import com.ixmerel.tools.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.net.ProxySelector;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络线程：发出 POST，把应答原文或失败原因交给界面线程。
 */
class RequestThread implements Runnable {
    final RequestStartTask task;

    RequestThread(RequestStartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // body is set only on an HTTP 200 reply; on any other outcome error carries the message
        // instead.
        String body = null;
        String error = null;
        BasicHttpParams httpParams = new BasicHttpParams();
        // Both limits are 60 * 1000 = 60000 ms, one for connecting and one for waiting on data.
        HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        // 走系统设置的代理（http.proxyHost / http.proxyPort），同系统的网络访问一样
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(),
                ProxySelector.getDefault()));
        try {
            HttpPost post = new HttpPost(task.url);
            post.setEntity(buildEntity());
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            // Any other status, for example 500, yields the error "服务器错误:500" and no body.
            if (status == 200) {
                body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                Logger.debug("response " + task.url + " : " + body);
            } else {
                error = "服务器错误:" + status;
            }
        } catch (Exception e) {
            // Any exception, including timeouts and failures while building the entity, reaches
            // the caller as the same offline message.
            Logger.log("request failed " + task.url + " : " + e);
            error = "无法联网";
        } finally {
            // Runs on success and failure alike and releases this client's connections.
            client.getConnectionManager().shutdown();
        }
        // Always posted, so every request that starts a thread reaches ResponseDeliverTask.
        HttpClient.handler.post(new ResponseDeliverTask(task, body, error));
    }

    /**
     * Without files, the fields go out URL-encoded as UTF-8. With at least one file, everything
     * becomes a browser-compatible multipart body: the text fields come first as UTF-8 parts, then
     * one part per file under its key.
     */
    HttpEntity buildEntity() throws Exception {
        if (task.params.files.isEmpty()) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : task.params.fields.entrySet()) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
        }
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (Map.Entry<String, String> e : task.params.fields.entrySet()) {
            entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName(HTTP.UTF_8)));
        }
        for (Map.Entry<String, File> e : task.params.files.entrySet()) {
            entity.addPart(e.getKey(), new FileBody(e.getValue()));
        }
        return entity;
    }
}
