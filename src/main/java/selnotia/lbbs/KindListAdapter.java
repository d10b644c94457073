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

/**
 * Adapter for post rows. The row layout depends on which activity hosts it.
 */
public class KindListAdapter extends BaseAdapter {
	public String logTag = "BbsKindAdapter-TAG";

	Context context = null;
	private List<PostItem> items;
	private LayoutInflater inflater;

	String udid = null;

	public KindListAdapter(Context context, List<PostItem> products) {
		super();
		this.context = context;
		this.items = products;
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
		PostViewHolder nameHolder = null;
		PostItem post = items.get(position);

		if (convertView == null) {
			View v = null;

			// The layout is chosen only on inflate, and recycled views keep it. This is consistent
			// only because one adapter always has one host context.
			if (context instanceof LbbsPostListActivity
					|| context instanceof LbbsMainActivity
					|| context instanceof LbbsMainCardListActivity)
				v = inflater.inflate(R.layout.lbbs_main_post_item_mans2,
						null);
			else
				v = inflater.inflate(R.layout.lbbs_main_post_item_mans,
						null);

			convertView = v;

			nameHolder = new PostViewHolder();
			nameHolder.nameView = (TextView) convertView
					.findViewById(R.id.name);
			nameHolder.timeView = (TextView) convertView
					.findViewById(R.id.time);
			nameHolder.distanceView = (TextView) convertView
					.findViewById(R.id.distance);

			nameHolder.subjectView = (TextView) convertView
					.findViewById(R.id.subject);

			nameHolder.simpleView = (TextView) convertView
					.findViewById(R.id.simple);

			nameHolder.imageView = (ImageView) convertView
					.findViewById(R.id.img);
			nameHolder.avatarView = (ImageView) convertView
					.findViewById(R.id.touxiang);

			nameHolder.kindView = (TextView) convertView
					.findViewById(R.id.kind);
			nameHolder.kindTipsView = convertView
					.findViewById(R.id.kind_tips);
			nameHolder.hotNumView = (TextView) convertView
					.findViewById(R.id.hot_num);
			nameHolder.audioPlayView = (AudioPlayLayout) convertView
					.findViewById(R.id.audio_play);
			nameHolder.locAreaView = convertView.findViewById(R.id.loc_area);

			convertView.setTag(nameHolder);
		} else {
			nameHolder = (PostViewHolder) convertView.getTag();
		}

		// String concatenation shows a null name as the text "null" rather than throwing.
		nameHolder.nameView.setText("" + post.userName);
		// saveTime is in seconds, multiplied by 1000 for milliseconds.
		nameHolder.timeView.setText(""
				+ TimeUtil.formatTime(post.createTime * 1000L));

		nameHolder.distanceView.setText(""
				+ StringUtil.formatDistance((int) post.distance));

		nameHolder.hotNumView.getPaint().setFakeBoldText(true);
		if (post.replyNum > 0) {
			nameHolder.hotNumView.setText(post.replyNum + post.subrNum
					+ "评");
			nameHolder.hotNumView.setVisibility(View.VISIBLE);
		} else if ((System.currentTimeMillis() / 1000L) - post.createTime <= 2 * 60 * 60) {

			nameHolder.hotNumView.setText("新");
			nameHolder.hotNumView.setVisibility(View.VISIBLE);
		} else {
			nameHolder.hotNumView.setVisibility(View.GONE);
		}

		// Newlines are removed before the text goes through Html.fromHtml with the label prefix.
		// Any markup in content is therefore interpreted.
		String content = post.subject == null ? "" : post.subject
				.replace("\n", "");
		nameHolder.subjectView.setText(Html.fromHtml(FlagUtil
				.getFlagText(post.label) + content));

		nameHolder.subjectView.getPaint().setFakeBoldText(true);

		nameHolder.simpleView.setText("" + post.simple);

		nameHolder.kindView.setVisibility(View.GONE);
		nameHolder.kindTipsView.setVisibility(View.GONE);

		nameHolder.kindView.setVisibility(View.GONE);
		nameHolder.kindTipsView.setVisibility(View.GONE);

		// typeset requires simpleView to be a CommTextView in whichever layout was inflated, or
		// this cast throws.
		if (post.typeset) {
			((CommTextView)nameHolder.simpleView).refreshTypesetting();
		}

        // Both branches set visibility, so a recycled row never keeps the previous post's image.
        if (post.imgDrawable != null) {
            nameHolder.imageView.setBackgroundDrawable(post.imgDrawable);
            nameHolder.imageView.setVisibility(View.VISIBLE);
        }else{
            nameHolder.imageView.setVisibility(View.GONE);
        }

		if (post.avatarDrawable != null) {
			nameHolder.avatarView.setBackgroundDrawable(post.avatarDrawable);
		} else {
		    if(post.defaultAvatar!=null)
			    nameHolder.avatarView.setBackgroundDrawable(post.defaultAvatar);
		    else
			    nameHolder.avatarView.setBackgroundDrawable(null);
		}

		// Hidden first, then shown only when audioId is present and not "0". This resets recycled
		// rows.
		nameHolder.audioPlayView.setVisibility(View.GONE);
		if (post.audioId != null && !post.audioId.equals("0")) {
			nameHolder.audioPlayView.setAudio(post.audioId, post.audioLen);
			nameHolder.audioPlayView.setVisibility(View.VISIBLE);
			nameHolder.audioPlayView
					.setShareFromCSListener(new LbbsBaseActivity.PostPortalInfoProvider(post));
		}

		// A fresh listener is attached on every bind, replacing the recycled row's listener so a
		// tap uses this row's post.
		nameHolder.kindView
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
		PostItem kindItem = null;

		public KindClickListener(PostItem postItem) {
			super();

			this.kindItem = postItem;
		}

		@Override
		public void onClick(View v) {
			// Opens the card list for the post's kind, passing kind_id, kind and label as extras.
			if (kindItem != null) {
				Intent it = new Intent(context,
						LbbsMainCardListActivity.class);
				it.putExtra("kind_id", kindItem.kindId);
				it.putExtra("kind", kindItem.kind);
				it.putExtra("label", kindItem.label);

				context.startActivity(it);
			}
		}

	}
}
