/*
 * Handles the server's reply to a like or unlike request on the post view. A failure shows a toast
 * with the message. A success parses the JSON body, and when "ret" is true it reads the "msg"
 * text: exactly "点赞成功" means the post is now liked, and any other text means it was unliked.
 * Either way it sets postInfo.liked, records the state in supportMap under the post id, and swaps
 * the like button image. It also moves the count and summary text by one and fills or clears the
 * current user's slot in the avatar row.
 */
package selnotia.lbbs;

import android.widget.Toast;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import selnotia.koudaits.R;

import org.json.JSONException;
import org.json.JSONObject;

class LikeResultCallback extends CachedRequest<String> {

    final LbbsPostViewActivity activity;

    LikeResultCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(RequestError error, String message) {
        Toast.makeText(activity, "赞失败，原因：" + message,
                Toast.LENGTH_SHORT).show();
        // likeDone becomes true on failure too, so it marks the request as finished rather than
        // successful.
        activity. likeDone = true;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        super.onSuccess(response);
        try {
            JSONObject object = new JSONObject(response.body);
            // likeDone is set as soon as the body parses as JSON, before ret is checked, so a ret
            // of false still marks the request finished. A body that fails to parse leaves it
            // unchanged.
            activity.likeDone = true;
            if (object != null && object.getBoolean("ret")) {
                String msg = object.getString("msg");
                if (msg.equals("点赞成功"))
                {
                    activity.postInfo.liked = true;
                    activity.likeButton.setBackgroundResource(R.drawable.z1_2x);
                    activity.supportMap.put(activity.postInfo.postId, true);

                    Toast.makeText(activity, "已赞", Toast.LENGTH_SHORT).show();
                    // The new count comes from the label on screen, not from the server: a label
                    // of "5" becomes "6" and "共6人赞过该帖". parseInt throws NumberFormatException on a
                    // non-numeric label, and the JSONException catch below does not cover it.
                    int supportSum = Integer.parseInt(activity.likeCountView.getText().toString());
                    activity.likeCountView.setText(supportSum + 1 + "");
                    activity.likeSummaryView.setText("共" + (supportSum + 1) + "人赞过该帖");
                    // A user image id of null or "0" counts as no avatar, and the default head
                    // drawable is shown in the slot instead.
                    String userImgId = AppPreferences.getInstance().getUserImgId();
                    //刷新赞的图像
                    //如果有人赞过该帖
                    if (activity.likerImgIds != null && activity.likerImgIds.size() > 0) {
                        String avatarUrl_0 = ImageUrlBuilder.
                                buildUrl(activity, R.string.comm_cut_img_url, userImgId);
                        //将赞的人的图像显示
                        //如果不足三个人赞过该帖
                        if (activity.likerImgIds.size() <= 2) {
                            //如果只有两个人赞过该帖
                            if (activity.likerImgIds.size() == 2) {
                                if (userImgId != null && !userImgId.equals("0"))
                                    activity.likerLoader.display(activity.likerViews[2], avatarUrl_0);
                                else
                                    activity.likerViews[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.default_head));
                                //如果只有一个人赞过该贴
                            } else {
                                if (userImgId != null && !userImgId.equals("0"))
                                    activity.likerLoader.display(activity.likerViews[1], avatarUrl_0);
                                else
                                    activity.likerViews[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.default_head));
                            }
                        }
                        //如果没有人赞过该贴
                    } else {
                        //如果有头像
                        if (userImgId != null && !userImgId.equals("0")) {
                            String avatarUrl_0 = ImageUrlBuilder.
                                    buildUrl(activity, R.string.comm_cut_img_url, userImgId);
                            activity.likerLoader.display(activity.likerViews[0], avatarUrl_0);
                            //如果没有头像
                        } else
                            activity.likerViews[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.default_head));
                    }
                    //取消赞
                } else {
                    // Any msg other than "点赞成功" takes this path and is treated as a completed
                    // unlike.
                    activity.postInfo.liked = false;
                    activity.supportMap.put(activity.postInfo.postId, false);
                    activity.likeButton.setBackgroundResource(R.drawable.post_details_z2);
                    Toast.makeText(activity, "取消赞", Toast.LENGTH_SHORT).show();
                    int supportSum = Integer.parseInt(activity.likeCountView.getText().toString());
                    //取消赞后更新界面信息
                    //如果点赞的人数大于0人
                    if (supportSum > 0) {
                        activity.likeCountView.setText(supportSum - 1 + "");
                        activity.likeSummaryView.setText("共" + (supportSum - 1) + "人赞过该帖");
                    } else {
                        activity.likeCountView.setText(supportSum + "");
                        activity.likeSummaryView.setText("共" + supportSum + "人赞过该帖");
                    }
                    // Unliking clears the same slot a like would have filled: slot 2 for 2 likers,
                    // slot 1 for 1, slot 0 for none. With 3 or more likers nothing is cleared.
                    if (activity.likerImgIds != null && activity.likerImgIds.size() > 0) {
                        if (activity.likerImgIds.size() <= 2) {
                            if (activity.likerImgIds.size() == 2)
                                activity.likerViews[2].setImageDrawable(null);
                            else
                                activity.likerViews[1].setImageDrawable(null);
                        }
                    } else {
                        activity.likerViews[0].setImageDrawable(null);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed body, or a missing "ret" or "msg" key, ends here with only a stack
            // trace. No view has been changed by that point.
            e.printStackTrace();
        }
    }
}
