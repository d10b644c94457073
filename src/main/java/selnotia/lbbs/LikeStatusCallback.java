/*
 * Reads the server's answer on whether the current user has liked and collected the shown post. It
 * records both answers as booleans under the post id in the activity's supportMap and collectMap.
 * Only a liked answer changes the screen, by switching the like button to its liked image.
 * Failures are only logged.
 */
package selnotia.lbbs;

import android.util.Log;

import selnotia.koudaits.R;

import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import org.json.JSONException;
import org.json.JSONObject;

class LikeStatusCallback extends CachedRequest<String> {

    final LbbsPostViewActivity activity;

    LikeStatusCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(RequestError error, String message) {
        Log.e("赞的查询", "赞的查询失败，原因：" + message);
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        super.onSuccess(response);
        Log.e("LbbsPostViewActivity赞的查询", "" + response.body);
        try {
            JSONObject obj = new JSONObject(response.body);
            // Both maps are written only when "ret" is true. A missing isSupport key throws before
            // either map is touched. A missing isCollect key leaves supportMap updated but
            // collectMap not.
            if (obj != null && obj.getBoolean("ret")) {
                //查询我是否赞过
                if (obj.getBoolean("isSupport")) {
                    activity.supportMap.put(activity.postInfo.postId, true);
                    activity.likeButton.setBackgroundResource(R.drawable.z1_2x);
                } else {
                    activity.supportMap.put(activity.postInfo.postId, false);
                }
                //查询我是否收藏
                if (obj.getBoolean("isCollect")) {
                    activity.collectMap.put(activity.postInfo.postId, true);
                } else {
                    activity.collectMap.put(activity.postInfo.postId, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
