/*
 * Keeps a two-way many-to-many index between views and image keys so an image is released only
 * when the last view using it lets go. addRef records a pairing in both maps; recycleViewImgs
 * drops all of a view's pairings and, for each key left with no views, asks the RecycleChecker,
 * which BitmapCache sets to itself, to recycle it. Map access is synchronized on this object.
 */
package selnotia.image;

import android.view.View;

import selnotia.koudaits.AppState;
import selnotia.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewImageRefCache {
    public String LOG_TAG = "Img2ViewRefCache-TAG";
    protected HashMap<View, ArrayList<String>> viewToUrls = new HashMap<View, ArrayList<String>>();
    protected HashMap<String,ArrayList<View>> urlToViews = new HashMap<String, ArrayList<View>>();
    protected RecycleChecker recycleChecker = null;

    public static interface RecycleChecker{
        public boolean recycleImage(String key);
    }

    /**
     * Adding the same pair twice stores it twice on both sides; since recycleViewImgs walks every
     * stored copy, the counts still cancel out.
     */
    public synchronized boolean addRef(String url, View view){
        if( AppState.defaultEnabled) Logger.log(LOG_TAG,"into refImgAndView!");
        if( url == null || view == null) return  false;
        ArrayList<String> urlArrayList = viewToUrls.get(view);
        if( urlArrayList == null ){
            urlArrayList = new ArrayList<String>();
        }
        urlArrayList.add(url);
        viewToUrls.put(view,urlArrayList);
        ArrayList<View> viewArrayList = urlToViews.get(url);
        if( viewArrayList == null ){
            viewArrayList = new ArrayList<View>();
        }
        viewArrayList.add(view);
        urlToViews.put(url,viewArrayList);
        if( AppState.defaultEnabled) Logger.log(LOG_TAG,"add "+url + " ref view success!\nstrs-size:"+urlArrayList.size() + " views:"+viewArrayList.size());
        return true;
    }

    // 图片不再被任何view引用时方可回收图片
    public synchronized int recycleViewImgs(View view) {
        // Removes the view's whole list first, then unlinks it from each key; the result counts
        // keys the checker accepted, and with no checker set it is 0 although the links are still
        // dropped.
        ArrayList<String> urls = viewToUrls.remove(view);
        int count = 0;
        if( urls != null ) {
            for(int i = 0;i< urls.size();i++) {
                boolean bIsNoImg = removeRef(urls.get(i),view);
                if( bIsNoImg && recycleChecker != null && recycleChecker.recycleImage(urls.get(i))) {
                    count++;
                }
            }
        }
        if( AppState.defaultEnabled) Logger.log(LOG_TAG,"recycleViewImgs:"+count);
        return count;
    }

    /**
     * Returns true when the key has no views left, including when it was never tracked, which also
     * makes recycleViewImgs offer an untracked key for recycling.
     */
    protected synchronized boolean removeRef(String imgName, View view){
        ArrayList<View> viewAL  = urlToViews.get(imgName);
        if(viewAL != null && viewAL.size() != 0) {
            viewAL.remove(view);
            if( viewAL.size() == 0 ) {
                urlToViews.remove(imgName);
                return true;
            }
            return false;
        }
        urlToViews.remove(imgName);
        return true;
    }

    public void setRecycleChecker(RecycleChecker checker){
        this.recycleChecker = checker;
    }
}
