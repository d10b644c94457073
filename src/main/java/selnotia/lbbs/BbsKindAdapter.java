/*
 * Binds a list of PostItem to recycled list rows, filling name, time, distance, reply count,
 * subject, summary, kind tag, image, avatar and an optional audio player for each post. getView
 * inflates a row once and caches its child views in a PostViewHolder stored as the row's tag.
 * Later binds reuse that holder and overwrite the row's fields, so a recycled row does not show
 * its previous post. Click handlers for avatar, name and kind are built by the hosting activity,
 * so the context passed in must be an LbbsFriendsPostsActivity.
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
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.widget.AudioPlayLayout;

import java.util.List;

public class BbsKindAdapter extends BaseAdapter {

	public String logTag = "BbsKindAdapter-TAG";

	private LayoutInflater inflater;
	/**
	 * The list is held by reference and read directly for count and positions, so callers must
	 * call notifyDataSetChanged after changing it.
	 */
	private List<PostItem> posts;
	
	Context context = null;

	public BbsKindAdapter(Context context,List<PostItem> posts) {
		this.context = context;
		this.posts = posts;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostViewHolder holder = null;
		PostItem post = posts.get(position);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.lbbs_main_post_item_mans, null);
			holder = new PostViewHolder();
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			holder.timeText = (TextView)convertView.findViewById(R.id.time);
			holder.distanceText = (TextView)convertView.findViewById(R.id.distance);
			holder.subjectText = (TextView)convertView.findViewById(R.id.subject);
			holder.summaryText = (TextView)convertView.findViewById(R.id.simple);
			holder.imageView = (ImageView)convertView.findViewById(R.id.img);
			holder.avatarView = (ImageView)convertView.findViewById(R.id.touxiang);
			holder.kindText = (TextView)convertView.findViewById(R.id.kind);
			holder.hotNumText = (TextView)convertView.findViewById(R.id.hot_num);
			holder.audioPlayer = (AudioPlayLayout)convertView.findViewById(R.id.audio_play);
			convertView.setTag(holder);
		} else {
			holder = (PostViewHolder) convertView.getTag();
		}

		holder.nameText.setText(""+post.userName);

		// createTime is in seconds and is scaled to milliseconds before formatting; a value of 90
		// becomes 90000.
		holder.timeText.setText("" + TimeUtil.formatTime(post.createTime * 1000L));

		holder.distanceText.setText("" + StringUtil.formatDistance((int)post.distance));
		// A positive count shows as, for example, "12度"; zero hides the badge.
		if(post.replyNum > 0) {
			holder.hotNumText.setText(post.replyNum + "度");
			holder.hotNumText.setVisibility(View.VISIBLE);
		} else
			holder.hotNumText.setVisibility(View.GONE);
		
		// The subject goes through Html.fromHtml, so markup inside it is rendered rather than
		// shown as text.
		holder.subjectText.setText(Html.fromHtml("《"+post.subject+"》"));
		holder.summaryText.setText(""+post.simple);

		if(holder.kindText != null){
			holder.kindText.setVisibility(View.VISIBLE);
			holder.kindText.setText("#" + post.kind + "#");
		}else{
			holder.kindText.setVisibility(View.GONE);
		}

		if (post.imgDrawable != null) {
			holder.imageView.setBackgroundDrawable(post.imgDrawable);
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		
		// The final null branch clears any avatar that a recycled row still holds.
		if(post.avatarDrawable != null){
			holder.avatarView.setBackgroundDrawable(post.avatarDrawable);
		}else if(post.defaultAvatar != null){
			holder.avatarView.setBackgroundDrawable(post.defaultAvatar);
		}else{
			holder.avatarView.setBackgroundDrawable(null);
		}

		// The player is hidden on every bind; otherwise a recycled row would keep the player of an
		// earlier post that had audio. An audioId of "0" counts as no audio.
		holder.audioPlayer.setVisibility(View.GONE);
		if(post.audioId != null && post.audioId.equals("0") == false){
			holder.audioPlayer.setAudio(post.audioId,post.audioLen);
			holder.audioPlayer.setVisibility(View.VISIBLE);
			holder.audioPlayer.setShareFromCSListener(new LbbsBaseActivity.PostPortalInfoProvider(post));
		}

		// Fresh listeners carrying the current post are attached on each bind; the cast throws
		// ClassCastException for any other context type.
		holder.avatarView.setOnClickListener(
				((LbbsFriendsPostsActivity)context).new UserClickListener(post));
		holder.nameText.setOnClickListener(
				((LbbsFriendsPostsActivity)context).new UserClickListener(post));

		holder.kindText.setOnClickListener(
				((LbbsFriendsPostsActivity)context).new KindClickListener(post));

		return convertView;
	}

	
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class PostViewHolder{
        TextView nameText;
		TextView timeText;
		TextView distanceText;
		TextView hotNumText;
		TextView subjectText;
		TextView summaryText;
		ImageView imageView;
		TextView kindText;
		ImageView avatarView = null;
		AudioPlayLayout audioPlayer = null;
	}
	
}
