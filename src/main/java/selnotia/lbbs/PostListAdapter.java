/*
 * ListView adapter that turns a list of PostItem objects into rows of the lbbs_main_post_item_mans
 * layout. Rows are recycled through a view holder kept in the row's tag, so view lookups happen
 * only when a row is first inflated. Every field is rebound on each call, because a recycled row
 * still shows the previous post. Behaviour that depends on the hosting screen is chosen by testing
 * the constructor's Context against specific activity classes.
 */
package selnotia.lbbs;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.FlagUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.CommTextView;

import java.util.List;

public class PostListAdapter extends BaseAdapter {
	public String TAG = "BbsKindAdapter-TAG";
	/**
	 * The caller's list is held by reference, not copied. A null list reports zero rows through
	 * getCount.
	 */
	private List<PostItem> items;
	private LayoutInflater inflater;

	Context context = null;

	public PostListAdapter(Context context, List<PostItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the id, so an item's id changes when items before it are
		// added or removed.
		return arg0;
	}

	/**
	 * Walks getParent() from an Activity up to its outermost parent. It returns that top activity
	 * if it implements AudioPlayLayout.AudioPlayListener, and otherwise the context it was given.
	 * A null context or a non-Activity context comes back as passed in.
	 */
	static Context unwrapContext(Context context) {
		if (context != null) {
			Context top = context;
			// walk up to the outermost parent activity
			while (top instanceof Activity && ((Activity) top).getParent() != null) {
				top = ((Activity) top).getParent();
			}
			if (top instanceof AudioPlayLayout.AudioPlayListener)
				context = top;
		}
		return context;
	}

	/**
	 * Holds a row's child views so getView looks them up once per inflated row rather than on
	 * every bind.
	 */
	private class PostViewHolder
	{
		TextView nameView; //昵称
		TextView timeView;
		TextView distanceView;
        TextView subjectView;
        TextView contentView;
        ImageView imageView;
        ImageView avatarView;
        TextView kindView;
        TextView hotNumView;
        
        
        AudioPlayLayout audioLayout = null;
        View kindTipsView = null;
        
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostItem post = items.get(position);
		PostViewHolder holder;
		
		// Only a new row is inflated and its holder filled. A recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lbbs_main_post_item_mans, null);			
			holder  = new PostViewHolder();
			
			holder.nameView  = (TextView) convertView.findViewById(R.id.name);
			holder.timeView  = (TextView) convertView.findViewById(R.id.time );
			holder.distanceView  = (TextView) convertView.findViewById(R.id.distance);
	        holder.subjectView  = (TextView) convertView.findViewById(R.id.subject);
	        holder.contentView  = (TextView) convertView.findViewById(R.id.simple);
	       
	        holder.imageView = (ImageView) convertView.findViewById(R.id.img);
	        holder.avatarView = (ImageView) convertView.findViewById(R.id.touxiang);
	        
	        holder.kindView  = (TextView) convertView.findViewById(R.id.kind);
	        holder.kindTipsView = convertView.findViewById(R.id.kind_tips);
	        
	        holder.hotNumView = (TextView) convertView.findViewById(R.id.hot_num);
	        holder.audioLayout = (AudioPlayLayout) convertView.findViewById(R.id.audio_play);
	        
	        //如果是好帖，则显示icon
	        if (context instanceof LbbsFlagPostsActivity &&
	        		((LbbsFlagPostsActivity) context).titlePos != 2) ((CommTextView)holder.contentView).setImgGoodShow(true);
	        
	        convertView.setTag(holder);
		} else {
			holder = (PostViewHolder)convertView.getTag();
		}


		// The empty-string prefix turns a null userName into the text "null" instead of failing.
		holder.nameView.setText(""+post.userName);
		
		// post.createTime is in seconds. Because of the 1000L, the product is a long, so
		// 1,400,000,000 s becomes 1.4e12 ms without int overflow.
		if(context instanceof LbbsLastPostsActivity) {
			holder.timeView.setText(""+TimeUtil.formatTime(post.createTime * 1000L));
		} else {
			holder.timeView.setText(""+TimeUtil.formatTime(post.createTime * 1000L));
		}
		
			
		holder.distanceView.setText("" + StringUtil.formatDistance((int)post.distance));
		
		
		TextPaint paint = holder.hotNumView.getPaint();
		paint.setFakeBoldText(true);
		
		// The badge takes one of three states. With at least one reply it shows the reply total
		// plus sub-replies followed by "评", so replyNum 3 and subrNum 2 give "5评". Otherwise a
		// post at most two hours old (2*60*60 = 7200 seconds, both sides in epoch seconds) shows
		// "新", and any older post hides the badge.
		if(post.replyNum > 0) {
			holder.hotNumView.setText(post.replyNum + post.subrNum + "评");
			holder.hotNumView.setVisibility(View.VISIBLE);
		} else if(((System.currentTimeMillis() / 1000) - post.createTime) <= 2*60*60) {
			holder.hotNumView.setText("新");
			holder.hotNumView.setVisibility(View.VISIBLE);
		} else {
			holder.hotNumView.setVisibility(View.GONE);
		}
		
		// Line breaks are removed from the subject and a null subject becomes empty. The FlagUtil
		// prefix is then prepended and the whole string is parsed as HTML.
		String subject = post.subject == null ? "":post.subject.replace("\n", "");
		
		
		holder.subjectView.setText(Html.fromHtml(FlagUtil.getFlagText(post.flag)+subject));
		paint = holder.subjectView.getPaint();
		paint.setFakeBoldText(true);
		holder.contentView.setText(""+post.simple);
		

		
		// The kind label and its tips are hidden on every bind in this adapter.
		holder.kindView.setVisibility(View.GONE);
		holder.kindTipsView.setVisibility(View.GONE);
		
		// Image visibility is set on each bind, so a recycled row does not keep the previous
		// post's picture.
		if (post.imgDrawable != null) {
			holder.imageView.setBackgroundDrawable(post.imgDrawable);
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		
		// If both drawables are null, the avatar background is cleared.
		if(post.avatarDrawable != null) {
			holder.avatarView.setBackgroundDrawable(post.avatarDrawable);
		} else if(post.defaultAvatar != null) {
			holder.avatarView.setBackgroundDrawable(post.defaultAvatar);
		} else {
			holder.avatarView.setBackgroundDrawable(null);
		}
		
		// Audio is hidden first and shown only for an audioId that is non-null and not "0", so a
		// recycled row never keeps an old player visible.
		holder.audioLayout.setVisibility(View.GONE);
		if (post.audioId != null && !post.audioId.equals("0")) {
			holder.audioLayout.setAudio(post.audioId, post.audioLen);
			holder.audioLayout.setVisibility(View.VISIBLE);
			
			if(context instanceof Activity)
				Logger.log(TAG, "context-parent:" + ((Activity) context).getParent());			
			
			unwrapContext(context);
			
			if (context instanceof LbbsLastPostsActivity) {
				holder.audioLayout.setShareFromCSListener(null);
			} else if (context instanceof LbbsHotPostsActivity) {
				holder.audioLayout.setShareFromCSListener(null);
			}
			
		}
		
		// Only posts flagged typeset ask the CommTextView to refresh its layout, which again
		// relies on the content view being a CommTextView.
		if (post.typeset) ((CommTextView)holder.contentView).refreshTypesetting();
		
		return convertView;
	}

}
