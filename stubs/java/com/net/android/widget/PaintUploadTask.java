// Part of the com.net.android stand-in: posts PaintBoardDialog's saved drawing to the app's
// image service and hands the JSON answer back to the dialog.
package com.net.android.widget;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;

import selnotia.koudaits.R;
import selnotia.net.ServicePathManager;
import selnotia.store.PrefStore;

class PaintUploadTask extends AsyncTask<File, Void, JSONObject> {

    final PaintBoardDialog dialog;

    PaintUploadTask(PaintBoardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected JSONObject doInBackground(File... files) {
        try {
            String uid = new PrefStore(dialog.getContext()).getValue("ibg_udid");
            HttpPost post = new HttpPost(new ServicePathManager(dialog.getContext()).buildUrl(R.string.comm_up_img_url));
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("uid", new StringBody("" + uid));
            entity.addPart("img_fmt", new StringBody("jpg"));
            entity.addPart(uid + "_user.jpg", new FileBody(files[0]));
            post.setEntity(entity);
            HttpResponse response = new DefaultHttpClient().execute(post);
            if (response.getStatusLine().getStatusCode() != 200)
                return null;
            return new JSONObject(EntityUtils.toString(response.getEntity()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject ret) {
        dialog.onUploaded(ret);
    }
}
