/*
 * display first records the url as the view's latest request in the shared pending map, then
 * queues an ImageLoadTask. ImageShowTask later checks this map before showing anything. The
 * downloader, pool and map are static, so every ImageLoader instance shares them.
 */
package com.ixmerel.tools.bitmap;

import android.content.Context;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import selnotia.net.HttpImageLoader;

/**
 * 按地址把网络图片显示到 ImageView：后台下载（内存里按地址缓存），回到界面线程时
 * 若该 ImageView 还在等这个地址才显示。
 */
public class ImageLoader {
    static final HttpImageLoader loader = new HttpImageLoader();
    /**
     * At most three downloads run at once, and further requests wait in the pool's queue.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Weak keys let a discarded ImageView drop out of the map. Every access locks the map, because
     * pool threads and the UI thread both use it.
     */
    static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void display(ImageView view, String url) {
        synchronized (pending) {
            // A later call for the same view overwrites the url, which is what makes the earlier
            // download stale.
            pending.put(view, url);
        }
        executor.execute(new ImageLoadTask(view, url));
    }
}
