/*
 * Every download the WebView starts becomes an ACTION_VIEW intent for its URL. The user agent,
 * content disposition, MIME type and length are ignored.
 */
package selnotia.post;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** 网页里的下载交给系统浏览器。 */
class WebDownloadListener implements DownloadListener {
    final MoreInfoWebViewActivity activity;

    WebDownloadListener(MoreInfoWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
