/*
 * Feeds a list view with post rows from a caller-owned list of PostItem, recycling row views
 * through a holder stored in each row's tag. getView copies a post's name, time, distance, reply
 * count, HTML subject, summary, image, avatar and optional audio into the row, then attaches click
 * listeners bound to that post. Tapping the avatar or name opens a user home screen, choosing
 * UserHomeActivity when the post's uid matches the udid read from PrefStore at construction. The
 * kind label is hidden here, so only its listener is wired.
 */
package selnotia.lbbs;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.basic.UserHomeActivity;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.widget.AudioPlayLayout;

import java.util.List;

public class BbsKindAdapter2 extends BaseAdapter {
  public String tag = "BbsKindAdapter-TAG";


  /**
   * Held by reference, not copied, so the caller's later changes show once the list view rebinds;
   * getCount and getView index it directly.
   */
  private List<PostItem> items;

  private LayoutInflater inflater;

  Context context = null;
  /**
   * Loaded once from the "ibg_udid" preference; UserClickListener compares each post's uid against
   * it to pick which home screen to open.
   */
  String  udid = null;

  public BbsKindAdapter2(Context context, List<PostItem> posts) {
    this.context = context;
    this.items = posts;
    this.inflater = LayoutInflater.from(context);
    PrefStore ps = new PrefStore(context);
    udid = ps.getValue("ibg_udid");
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

  private class PostViewHolder {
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
    PostViewHolder viewHolder = null;
    PostItem post = items.get(position);
    // A null convertView means there is no row to recycle, so inflate and fill a new holder;
    // otherwise reuse the holder kept in the tag.
    if (convertView == null) {
      convertView=inflater.inflate(R.layout.lbbs_main_post_item_mans,null);
      viewHolder=new PostViewHolder();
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
      viewHolder=(PostViewHolder)convertView.getTag();
    }

    // The +"" turns each value into a String, so a null name shows as the text null instead of
    // throwing.
    viewHolder.name.setText(post.userName+"");
    // createTime is multiplied by 1000 in long arithmetic; for example, 1500000000 gives
    // 1500000000000, which would wrap if computed as int.
    viewHolder.time.setText(selnotia.log.TimeUtil.formatTime(post.createTime*1000L)+"");
    // The cast to int drops any fraction, so 1234.9 becomes 1234 before formatting.
    viewHolder.distance.setText(selnotia.log.StringUtil.formatDistance((int)post.distance)+"");

    // Visibility is set on both branches because a recycled row keeps whatever the previous post
    // left; a reply count of 0 hides the counter.
    if(post.replyNum > 0) {
      viewHolder.hotNum.setText(post.replyNum + "度");
      viewHolder.hotNum.setVisibility(View.VISIBLE);
    } else
      viewHolder.hotNum.setVisibility(View.GONE);

    //set bold text
    TextPaint tp = viewHolder.subject.getPaint();  
    if (tp != null)
      tp.setFakeBoldText(true);  //设置字体加粗  
    viewHolder.subject.setText(Html.fromHtml(post.subject+""));

    viewHolder.simple.setText(post.simple+"");

    viewHolder.kind.setVisibility(View.GONE);


    if (post.imgDrawable != null) {
      viewHolder.image.setBackgroundDrawable(post.imgDrawable);
      viewHolder.image.setVisibility(View.VISIBLE);
    }
    else
      viewHolder.image.setVisibility(View.GONE);

    // The avatar falls back to defaultAvatar and then to no drawable, which clears any image a
    // recycled row still shows.
    if (post.avatarDrawable != null)
      viewHolder.avatar.setBackgroundDrawable(post.avatarDrawable);
    else if (post.defaultAvatar != null)
      viewHolder.avatar.setBackgroundDrawable(post.defaultAvatar);
    else
      viewHolder.avatar.setBackgroundDrawable(null);

    //setup audio button
    viewHolder.audioPlay.setVisibility(View.GONE);
    // Audio starts hidden and is shown only for a non-null audioId other than "0", which the code
    // treats as no audio.
    if (post.audioId != null && !post.audioId.equals("0")) {
        viewHolder.audioPlay.setAudio(post.audioId,post.audioLen);
        viewHolder.audioPlay.setVisibility(View.VISIBLE);
        viewHolder.audioPlay.setShareFromCSListener(new LbbsBaseActivity.PostPortalInfoProvider(post));
    }

    // Fresh listeners on each bind capture the current post; reusing the old ones would act on the
    // previous occupant of a recycled row.
    viewHolder.avatar .setOnClickListener(new UserClickListener(post));
    viewHolder.name .setOnClickListener(new UserClickListener(post));
    viewHolder.kind .setOnClickListener(new KindClickListener(post));

    return convertView;
  }

  /**
   * Opens LbbsMainCardListActivity for the post's kind, passing its id, name and label as extras;
   * a null post does nothing.
   */
  class KindClickListener implements View.OnClickListener {
    PostItem post = null;

    public KindClickListener (PostItem p) {
      this.post = p;
    }

    @Override
    public void onClick(View v) {
      if (post != null) {
	  Intent i = new Intent(context,LbbsMainCardListActivity.class);
	  i.putExtra("kind_id",post.kindId);
	  i.putExtra("kind",post.kind);
	  i.putExtra("label",post.label);
	  context.startActivity(i);
      }
    }
  }

  class UserClickListener implements View.OnClickListener {
    PostItem post = null;

    public UserClickListener (PostItem p) {
      this.post = p;
    }

    @Override
    public void onClick(View v) {
      if (post != null) {
	Intent i = null;

	// A uid equal to the stored udid opens UserHomeActivity, and any other uid opens
	// LbbsUserHomeActivity; both get the same uid, name and tx_id extras.
	if (this.post.uid.equals(udid))
	    i = new Intent(context,UserHomeActivity.class);
	else
            i = new Intent(context,LbbsUserHomeActivity.class);

        i.putExtra("uid",this.post.uid);
        i.putExtra("name",this.post.userName);
        i.putExtra("tx_id",this.post.txId);
        context.startActivity(i);
      }
    }
  }

}
