/*
 * Sends two POST requests for the viewed post. The first carries post_id and the activity's udid
 * as uid to the praise-status URL, and LikeStatusCallback handles its answer. The second carries
 * only post_id to the praise-users URL, and LoadLikersCallback handles its answer with the
 * activity's liker views and loader.
 */
package selnotia.lbbs;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import selnotia.koudaits.R;

/**
 * 加载按钮状态：我是否赞过、收藏过本帖，以及赞过本帖的人。
 */
class OperationStateCallback implements Runnable {

    final LbbsPostViewActivity activity;

    OperationStateCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RequestParams status = new RequestParams();
        // postInfo must already be set when this runs, because a null postInfo throws here before
        // either request is sent.
        status.addParams("post_id", activity.postInfo.postId, "uid", activity.udid);
        new HttpClient().send(HttpRequest.HttpMethod.POST, ImageUrlBuilder.buildUrl(activity, R.string.bbs_praise_status),
                status, new LikeStatusCallback(activity));

        RequestParams likers = new RequestParams();
        likers.addParams("post_id", activity.postInfo.postId);
        new HttpClient().send(HttpRequest.HttpMethod.POST, ImageUrlBuilder.buildUrl(activity, R.string.bbs_praise_users),
                likers, new LoadLikersCallback(activity, activity.likerViews, activity.likerLoader));
    }
}
