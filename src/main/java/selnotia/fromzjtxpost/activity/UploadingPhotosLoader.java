/*
 * Prepares photo data for UploadingPhotosActivity on a background thread and hands the first batch
 * to the activity's loadHandler. It shows the loading view on the UI thread, takes the selected
 * photos from AppCache when present, loads the device photo list once and caches it in
 * AppCache.photoList, then copies up to 10 photos into shownPhotos.
 */
package selnotia.fromzjtxpost.activity;

import android.widget.RelativeLayout;

import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.fromzjtxpost.loader.PhotoListLoader;
import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 实现装载线程
 *
 */
class UploadingPhotosLoader extends Thread{
    final UploadingPhotosActivity activity;
    UploadingPhotosLoader(UploadingPhotosActivity a){activity=a;}
    @Override
    public void run() {
        activity.rootLayout=(RelativeLayout) activity.findViewById(R.id.up_loding);
        activity.runOnUiThread(new UploadingPhotosLoadingShower(activity));
        activity.selectedPhotos=new LinkedHashMap<String, PhotoInfo>();
        // The map was just created empty, so this check always passes; when
        // AppCache.selectedPhotos is not null, the activity uses that same map object.
        if(activity.selectedPhotos.size()<=0)
            if(AppCache.selectedPhotos!=null)
                activity.selectedPhotos=AppCache.selectedPhotos;

        if(AppCache.photoList==null){
            AppCache.photoList=new PhotoListLoader().loadPhotos();
        }
        // pendingPhotos is the cached list itself.
        activity.pendingPhotos=AppCache.photoList;
        activity.shownPhotos=new ArrayList<PhotoInfo>();
        // 最多先展示10张
        if(activity.pendingPhotos!=null && activity.pendingPhotos.size() >=10){
            for (int i = 0; i < 10; i++) {
                activity.shownPhotos.add(activity.pendingPhotos.get(i));
            }
        }else if(activity.pendingPhotos!=null){
            for (int i = 0; i < activity.pendingPhotos.size(); i++) {
                activity.shownPhotos.add(activity.pendingPhotos.get(i));
            }
        }
        // The message has what 1 and carries shownPhotos as its obj; the handler receives it on
        // its own thread.
        activity.loadHandler.sendMessage(activity.loadHandler.obtainMessage(1,activity.shownPhotos));
    }
}
