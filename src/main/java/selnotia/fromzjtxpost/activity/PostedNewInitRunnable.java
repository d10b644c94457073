/*
 * Sets up the posting screen's channel data: gives the image loader its placeholder image, creates
 * the parser and the cacher, and loads the stored channel list into allPindaos.
 */
package selnotia.fromzjtxpost.activity;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;

/**
 * 初始化线程
 */
class PostedNewInitRunnable implements Runnable {
    final PostedNewActivity activity;
    PostedNewInitRunnable(PostedNewActivity a){activity=a;}
    @Override
    public void run() {
        activity.imageLoader.defaultImage=activity.imageLoader.loadResource(R.drawable.chanel_picture_nature);
        activity.pindaoDataset=new PindaoInfoParser(activity);
        activity.pindaoDb=new PindaoInfoCacher(activity.addHelper,activity.dbStore,activity.imageLoader,true, activity.pindaoListener,activity);
        activity.pindaoDb.setShowToast(false);
        // The stored list is read before the fetch for a newer list is started, so allPindaos
        // holds what the cacher already has at this point.
        activity.allPindaos=activity.pindaoDb.loadPindaoList();
        activity.pindaoDb.fetchNewPindaoList();
    }
}
