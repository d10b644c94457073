/*
 * Fills the like row of the post view from the server's list of users who liked the post. On
 * success it rebuilds the activity's likerImgIds from each entry's "img_id" and sets the like
 * count and summary from the list size. It then shows up to three avatars in the given image
 * views, loading a URL for real image ids and using the default head otherwise. A failure is
 * logged and shown as a toast.
 */
package selnotia.lbbs;

import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.UserInfo;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import selnotia.koudaits.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadLikersCallback extends CachedRequest<String> {

    final LbbsPostViewActivity activity;
    final ImageView[] avatarViews;
    final ImageLoader imageLoader;

    LoadLikersCallback(LbbsPostViewActivity activity, ImageView[] avatarViews, ImageLoader imageLoader) {
        this.activity = activity;
        this.avatarViews = avatarViews;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onFailure(RequestError error, String message) {
        Log.e("请求失败", "获取赞该帖的用户信息失败，原因：" + message);
        Toast.makeText(activity, "获取赞该帖的用户信息失败，原因：" + message, Toast.LENGTH_SHORT)
                .show();

    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        super.onSuccess(response);
        Log.e("获取赞该帖的用户信息", "" + response.body);
        try {
            JSONObject obj = new JSONObject(response.body);

            // Both lists are replaced with new empty lists before ret is checked. A reply with ret
            // false therefore leaves them empty, and the count shown becomes 0.
            activity.likerImgIds = null;
            activity.likerImgIds = new ArrayList<String>();

            activity.likerUids = null;
            activity.likerUids = new ArrayList<String>();

            if (obj != null && obj.getBoolean("ret")) {
                JSONArray list = obj.getJSONArray("list");
                // Each entry needs "img_id" and "uid" strings. A missing key throws JSONException
                // partway through, leaving the ids read so far in likerImgIds and skipping the
                // count and avatar updates.
                for (int i = 0; i < list.length(); i++) {
                    activity.likerImgIds.add(list.getJSONObject(i).getString("img_id"));

                    UserInfo userInfo = new UserInfo();
                    userInfo.setUid(list.getJSONObject(i).getString("uid"));
                    userInfo.setTx_id(list.getJSONObject(i).getString("img_id"));

                }
            }
            // 赞过的人数
            activity.likeCountView.setText(activity.likerImgIds.size() + "");
            activity.likeSummaryView.setText("共" + activity.likerImgIds.size() + "人赞过该帖");

            // At most three avatars are filled. With 5 likers only indexes 0 to 2 are shown; with
            // 2 likers only 0 and 1. avatarViews needs at least three views once there are three
            // or more likers.
            if (activity.likerImgIds.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    // An image id of "0" or the text "null" means no avatar, so the default head
                    // is set as the view's background instead of loading a URL.
                    if (!activity.likerImgIds.get(i).equals("0") && !activity.likerImgIds.get(i).equals("null")) {
                        String avatarUrl = ImageUrlBuilder.
                                buildUrl(activity, R.string.comm_cut_img_url, activity.likerImgIds.get(i));
                           imageLoader.display(avatarViews[i], avatarUrl);
                    } else {
                        avatarViews[i].setBackgroundResource(R.drawable.default_head);
                    }
                }
            } else {
                for (int i = 0; i < activity.likerImgIds.size(); i++) {
                    if (!activity.likerImgIds.get(i).equals("0") && !activity.likerImgIds.get(i).equals("null")) {
                        String avatarUrl = ImageUrlBuilder.
                                buildUrl(activity, R.string.comm_cut_img_url, activity.likerImgIds.get(i));
                        imageLoader.display(avatarViews[i], avatarUrl);
                    } else {
                        avatarViews[i].setBackgroundResource(R.drawable.default_head);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
