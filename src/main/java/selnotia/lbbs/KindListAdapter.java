/*
 * Adapter over posts in which each row shows author, time, distance, a reply-count or "new" badge,
 * a flagged subject, a summary, an optional image, an avatar and an optional audio player. The row
 * layout depends on which activity hosts the adapter. The kind label is hidden, but it still gets
 * a listener that opens LbbsMainCardListActivity for the post's kind. The constructor reads the
 * stored udid from PrefStore once.
 */
package selnotia.lbbs;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.store.PrefStore;
import selnotia.log.FlagUtil;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.koudaits.R;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.CommTextView;

import java.util.List;

public class KindListAdapter extends BaseAdapter {
	public String logTag = "BbsKindAdapter-TAG";

	Context context = null;
	private List<PostItem> items;
	private LayoutInflater inflater;

	String udid = null;

	public KindListAdapter(Context context, List<PostItem> posts) {
		super();
		this.context = context;
		this.items = posts;
		this.inflater = LayoutInflater.from(context);

		PrefStore ps = new PrefStore(context);
		udid = ps.getValue("ibg_udid");
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int item) {
		return items.get(item);
	}

	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostViewHolder holder = null;
		PostItem post = items.get(position);

		if (convertView == null) {
			View v = null;

			// The layout is chosen only when a row is first inflated: the three listed screens get
			// the mans2 layout and every other context gets the mans layout. Both layouts need
			// every id looked up below, because the holder casts them and getView uses them.
			if (context instanceof LbbsPostListActivity
					|| context instanceof LbbsMainActivity
					|| context instanceof LbbsMainCardListActivity)
				v = inflater.inflate(R.layout.lbbs_main_post_item_mans2,
						null);
			else
				v = inflater.inflate(R.layout.lbbs_main_post_item_mans,
						null);

			convertView = v;

			holder = new PostViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.time);
			holder.distanceView = (TextView) convertView
					.findViewById(R.id.distance);

			holder.subjectView = (TextView) convertView
					.findViewById(R.id.subject);

			holder.simpleView = (TextView) convertView
					.findViewById(R.id.simple);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.touxiang);

			holder.kindView = (TextView) convertView
					.findViewById(R.id.kind);
			holder.kindTipsView = convertView
					.findViewById(R.id.kind_tips);
			holder.hotNumView = (TextView) convertView
					.findViewById(R.id.hot_num);
			holder.audioPlayView = (AudioPlayLayout) convertView
					.findViewById(R.id.audio_play);
			holder.locAreaView = convertView.findViewById(R.id.loc_area);

			// Every field is rebound below on each call, because a recycled view still shows the
			// previous post.
			convertView.setTag(holder);
		} else {
			holder = (PostViewHolder) convertView.getTag();
		}

		holder.nameView.setText("" + post.userName);
		// createTime is in seconds and is multiplied by 1000 for milliseconds.
		holder.timeView.setText(""
				+ TimeUtil.formatTime(post.createTime * 1000L));

		holder.distanceView.setText(""
				+ StringUtil.formatDistance((int) post.distance));

		holder.hotNumView.getPaint().setFakeBoldText(true);
		// replyNum + subrNum is added as int before the string, so 3 replies and 2 sub-replies
		// show "5评". With no replies, a post at most 7200 s old shows "新", and an older post hides
		// the badge.
		if (post.replyNum > 0) {
			holder.hotNumView.setText(post.replyNum + post.subrNum
					+ "评");
			holder.hotNumView.setVisibility(View.VISIBLE);
		} else if ((System.currentTimeMillis() / 1000L) - post.createTime <= 2 * 60 * 60) {

			holder.hotNumView.setText("新");
			holder.hotNumView.setVisibility(View.VISIBLE);
		} else {
			holder.hotNumView.setVisibility(View.GONE);
		}

		// Newlines are removed and a null subject becomes empty. The label's flag text is put in
		// front, and the whole string is parsed as HTML, so tags in the subject render.
		String content = post.subject == null ? "" : post.subject
				.replace("\n", "");
		holder.subjectView.setText(Html.fromHtml(FlagUtil
				.getFlagText(post.label) + content));

		holder.subjectView.getPaint().setFakeBoldText(true);

		// A null summary is shown as the text "null".
		holder.simpleView.setText("" + post.simple);

		holder.kindView.setVisibility(View.GONE);
		holder.kindTipsView.setVisibility(View.GONE);

		holder.kindView.setVisibility(View.GONE);
		holder.kindTipsView.setVisibility(View.GONE);

		// The cast needs simpleView to be a CommTextView in both layouts whenever a post is marked
		// typeset.
		if (post.typeset) {
			((CommTextView)holder.simpleView).refreshTypesetting();
		}

        // The image view is hidden when there is no drawable, so a recycled row does not keep the
        // previous post's image.
        if (post.imgDrawable != null) {
            holder.imageView.setBackgroundDrawable(post.imgDrawable);
            holder.imageView.setVisibility(View.VISIBLE);
        }else{
            holder.imageView.setVisibility(View.GONE);
        }

		// The avatar falls back from avatarDrawable to defaultAvatar, and then to no background.
		if (post.avatarDrawable != null) {
			holder.avatarView.setBackgroundDrawable(post.avatarDrawable);
		} else {
		    if(post.defaultAvatar!=null)
			    holder.avatarView.setBackgroundDrawable(post.defaultAvatar);
		    else
			    holder.avatarView.setBackgroundDrawable(null);
		}

		// The player is hidden first and shown only when audioId is non-null and not "0".
		holder.audioPlayView.setVisibility(View.GONE);
		if (post.audioId != null && !post.audioId.equals("0")) {
			holder.audioPlayView.setAudio(post.audioId, post.audioLen);
			holder.audioPlayView.setVisibility(View.VISIBLE);
			holder.audioPlayView
					.setShareFromCSListener(new LbbsBaseActivity.PostPortalInfoProvider(post));
		}

		// Each bind replaces the listener with one for the current post, even though kindView was
		// hidden above.
		holder.kindView
				.setOnClickListener(new KindClickListener(post));

		return convertView;
	}


	private class PostViewHolder {
		TextView nameView;
		TextView timeView;
		TextView distanceView;
		ImageView imageView, avatarView;
		TextView subjectView;
		TextView simpleView;

		TextView hotNumView;

		View locAreaView = null;
		AudioPlayLayout audioPlayView = null;
		TextView kindView = null;
		View kindTipsView = null;
	}

	class KindClickListener implements View.OnClickListener {
		PostItem post = null;

		public KindClickListener(PostItem postItem) {
			super();

			this.post = postItem;
		}

		@Override
		public void onClick(View v) {
			// Opens the card list for the post's kind, passing kindId, kind and label under the
			// extras "kind_id", "kind" and "label".
			if (post != null) {
				Intent it = new Intent(context,
						LbbsMainCardListActivity.class);
				it.putExtra("kind_id", post.kindId);
				it.putExtra("kind", post.kind);
				it.putExtra("label", post.label);

				context.startActivity(it);
			}
		}

	}
}
