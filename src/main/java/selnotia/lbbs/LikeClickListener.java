/*
 * Toggles the like on the post shown by LbbsPostViewActivity. It picks the add or delete endpoint
 * from supportMap, then sends a POST with post, user, session and location fields. likeDone gates
 * requests: it is cleared here, and LikeResultCallback receives the activity for the reply.
 */
package selnotia.lbbs;

import android.view.View;
import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import selnotia.koudaits.R;

/**
 * “赞”：没赞过就点赞，赞过就取消；上一次的结果回来前不再发。
 */
class LikeClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    LikeClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ignored while an earlier request is still out or the user is not logged in.
        if (!activity.likeDone || !activity.isLoggedIn()) {
            return;
        }
        activity.likeDone = false;
        // Called before the params read address, longitude and latitude.
        activity.refreshLocation();
        String postId = activity.postInfo.postId;
        // A missing or null entry counts as not liked, so the add endpoint is chosen.
        boolean liked = Boolean.TRUE.equals(activity.supportMap.get(postId));
        RequestParams params = new RequestParams();
        params.addParams("support_id", postId, "be_praised_uid", activity.postInfo.uid, "praise_uid", activity.udid,
                "s_id", activity.kvStore.getValue("session_id"), "s_udid", activity.udid, "praise_kind", 1,
                "addr", activity.address, "gps_lng", activity.longitude, "gps_lat", activity.latitude);
        String url = ImageUrlBuilder.buildUrl(activity, liked ? R.string.bbs_praise_del : R.string.bbs_praise_add);
        new HttpClient().send(HttpRequest.HttpMethod.POST, url, params, new LikeResultCallback(activity));
    }
}
