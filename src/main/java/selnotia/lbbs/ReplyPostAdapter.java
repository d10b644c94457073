/*
 * Feeds a list view with reply-post rows from a caller-owned PostItem list, recycling rows through
 * a holder kept in each view's tag. getView fills the same layout as the post list with user,
 * time, distance, reply count, HTML subject, summary, a #kind# label, image, avatar and optional
 * audio. Its avatar, name and kind listeners are inner classes of LbbsUserReplyPostsActivity, so
 * the adapter needs that activity as its context.
 */
package selnotia.lbbs;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.widget.AudioPlayLayout;

import java.util.List;

public class ReplyPostAdapter extends BaseAdapter {
  public String tag = "BbsKindAdapter-TAG";

  /**
   * Held by reference; the positions passed to getView index it directly.
   */
  private List<PostItem> items;

  private LayoutInflater inflater;

  Context context = null;

  public ReplyPostAdapter(Context context, List<PostItem> posts) {
    this.context = context;
    this.items = posts;
    this.inflater = LayoutInflater.from(context);
    return;
  }

  @Override
  public int getCount() {
      return items.size();
  }

  @Override
  public Object getItem(int position) {
      return items.get(position);
  }

  @Override
  public long getItemId(int position) {
      return position;
  }

  private class ReplyViewHolder {
    ImageView avatar = null;
    ImageView image = null;
    TextView  name = null;
    TextView  subject = null;
    AudioPlayLayout audioPlay = null;
    TextView  simple = null;
    TextView  time = null;
    TextView  distance = null;
    TextView  hotNum = null;
    TextView  kind = null;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    ReplyViewHolder viewHolder = null;
    PostItem post = items.get(position);
    // Child views are inflated and cached only when there is no row to recycle; otherwise the tag
    // already holds the holder.
    if (convertView == null) {
      convertView=inflater.inflate(R.layout.lbbs_main_post_item_mans,null);
      viewHolder=new ReplyViewHolder();
      viewHolder.name = (TextView) convertView.findViewById(R.id.name);
      viewHolder.time = (TextView) convertView.findViewById(R.id.time);
      viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
      viewHolder.subject = (TextView) convertView.findViewById(R.id.subject);
      viewHolder.simple = (TextView) convertView.findViewById(R.id.simple);
      viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
      viewHolder.avatar = (ImageView) convertView.findViewById(R.id.touxiang);
      viewHolder.kind = (TextView) convertView.findViewById(R.id.kind);
      viewHolder.hotNum = (TextView) convertView.findViewById(R.id.hot_num);
      viewHolder.audioPlay = (AudioPlayLayout) convertView.findViewById(R.id.audio_play);
      convertView.setTag(viewHolder);
    }else{
      viewHolder=(ReplyViewHolder)convertView.getTag();
    }

    viewHolder.name.setText(post.userName+"");
    // The 1000L factor keeps the multiplication in long, so a createTime of 1500000000 yields
    // 1500000000000 without int overflow.
    viewHolder.time.setText(selnotia.log.TimeUtil.formatTime(post.createTime*1000L)+"");
    viewHolder.distance.setText(selnotia.log.StringUtil.formatDistance((int)post.distance)+"");

    // Visibility is set on both branches because recycled rows keep the previous post's state;
    // zero replies hide the counter.
    if(post.replyNum > 0) {
      viewHolder.hotNum.setText(post.replyNum + "度");
      viewHolder.hotNum.setVisibility(View.VISIBLE);
    } else
      viewHolder.hotNum.setVisibility(View.GONE);

    viewHolder.subject.setText(Html.fromHtml(post.subject+""));

    viewHolder.simple.setText(post.simple+"");

    if(viewHolder.kind != null) {
      viewHolder.kind.setVisibility(View.VISIBLE);
      // The kind is wrapped in # marks, so a kind of music shows as #music#.
      viewHolder.kind.setText("#"+ post.kind + "#");
    } else
      viewHolder.kind.setVisibility(View.GONE);


    if (post.imgDrawable != null) {
      viewHolder.image.setBackgroundDrawable(post.imgDrawable);
      viewHolder.image.setVisibility(View.VISIBLE);
    }
    else
      viewHolder.image.setVisibility(View.GONE);

    // Falls back to defaultAvatar and then to no drawable, so a recycled row never keeps the
    // previous post's avatar.
    if (post.avatarDrawable != null)
      viewHolder.avatar.setBackgroundDrawable(post.avatarDrawable);
    else if (post.defaultAvatar != null)
      viewHolder.avatar.setBackgroundDrawable(post.defaultAvatar);
    else
      viewHolder.avatar.setBackgroundDrawable(null);

    //setup audio button
    viewHolder.audioPlay.setVisibility(View.GONE);
    // Audio stays hidden unless audioId is non-null and not "0".
    if (post.audioId != null && !post.audioId.equals("0")) {
        viewHolder.audioPlay.setAudio(post.audioId,post.audioLen);
        viewHolder.audioPlay.setVisibility(View.VISIBLE);
        viewHolder.audioPlay.setShareFromCSListener(new LbbsBaseActivity.PostPortalInfoProvider(post));
    }

    // The context is cast to LbbsUserReplyPostsActivity to build its inner listeners; any other
    // context throws ClassCastException on the first bind.
    viewHolder.avatar .setOnClickListener(((LbbsUserReplyPostsActivity)context).new UserClickListener(post));
    viewHolder.name .setOnClickListener(((LbbsUserReplyPostsActivity)context).new UserClickListener(post));
    viewHolder.kind .setOnClickListener(((LbbsUserReplyPostsActivity)context).new KindClickListener(post));

    return convertView;
  }

}
