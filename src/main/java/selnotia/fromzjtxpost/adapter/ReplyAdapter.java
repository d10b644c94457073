/*
 * Binds Reply objects to rows with author, time, floor number, text, optional audio and a nested
 * list of sub-replies. Click handlers are rebuilt on every getView, most as inner classes of the
 * activity. The sub-reply list is updated through a SubListUpdater posted to the supplied Handler.
 * A ReplySubAdapter is kept on each Reply, so a row scrolled away and back reuses it.
 */
package selnotia.fromzjtxpost.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmerel.tools.widget.InnerListView;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.Reply;
import selnotia.lbbs.ReplySubAdapter;
import selnotia.log.Logger;
import selnotia.log.TimeUtil;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.CSShareLayout;

import java.util.List;

/**
 * Reply rows for LbbsPostViewActivity. The context must be a LbbsPostViewActivity, because getView casts it to
 * build that activity's inner listener classes.
 */
public class ReplyAdapter  extends BaseAdapter{

	/**
	 * Log tag passed to Logger when a row has sub-replies.
	 */
	public String tag = "BbsKindAdapter-TAG";
	
	/**
	 * Used only to post SubListUpdater runs, so it must be non-null whenever a reply has
	 * sub-replies.
	 */
	Handler handler = null;
	
	Context context = null;
	
	private List<Reply> replies;

	private LayoutInflater inflater;

	public ReplyAdapter(Context context, List<Reply> replies,
			Handler mHandler) {

		this.context = context;
		this.replies = replies;
		this.inflater = LayoutInflater.from(context);
		this.handler = mHandler;
	}

	@Override
	public int getCount() {
		return replies == null ? 0 : replies.size();
	}

	@Override
	public Object getItem(int position) {
		// A position out of range gives null rather than an exception.
		if (replies != null && position < replies.size()) {
			return replies.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (replies != null && position < replies.size()) {
			Reply reply = replies.get(position);
			ReplyViewHolder holder;

			// Views are looked up once per inflated row and kept in the tag. Recycled rows read
			// them back, so every field below is set on each call to replace the previous reply's
			// state.
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.lbbs_post_reply_item3, null);

				holder = new ReplyViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.time = (TextView) convertView.findViewById(R.id.time);

				holder.layer = (TextView) convertView.findViewById(R.id.layer);

				holder.content = (TextView) convertView
						.findViewById(R.id.content);

				holder.img = (ImageView) convertView.findViewById(R.id.img);

				holder.avatar = (ImageView) convertView
						.findViewById(R.id.touxiang);

				holder.opArea = convertView.findViewById(R.id.op_area);
				holder.editReply = (TextView) convertView
						.findViewById(R.id.edit_reply);
				holder.delReply = (TextView) convertView
						.findViewById(R.id.del_reply);
				holder.replyReply = (TextView) convertView
						.findViewById(R.id.r_reply);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.touxiang);

				holder.audio = (AudioPlayLayout) convertView
						.findViewById(R.id.audio_play);
				holder.audio.setVisibility(View.GONE);

				holder.subList = (InnerListView) convertView.findViewById(R.id.list);
				
				// The audio player gets the activity as its share listener only when the activity
				// implements CSShareLayout.PortalInfoProvider.
				if(context instanceof CSShareLayout.PortalInfoProvider){
					holder.audio.setShareFromCSListener((CSShareLayout.PortalInfoProvider)context);
				}
				
				
				convertView.setTag(holder);
			} else {
				holder = (ReplyViewHolder) convertView.getTag();
			}

			holder.name.setText("" + reply.userName);
			// replyTime is in seconds. Multiplying by 1000L works in long arithmetic, so 90
			// becomes 90000 milliseconds with no int overflow.
			holder.time.setText("" + TimeUtil.formatTime(reply.replyTime * 1000L));
			holder.layer.setText(reply.layer+"楼");
			// The text is reset only when it differs, so rebinding the same reply leaves the
			// TextView untouched.
			if(!(""+reply.content).equals(holder.content.getText().toString())){
				holder.content.setText("" + reply.content);
			}			
						
			// Audio shows only for kind "audio" with a positive length. Otherwise the player is
			// hidden, which clears it on recycled rows.
			if(reply.audioKind != null && reply.audioKind.equals("audio") && reply.audioLen > 0L)
			{
				holder.audio.setVisibility(View.VISIBLE);
				holder.audio.setAudio(reply.audioId,reply.audioLen);
			}
			else
			{
			holder.audio.setVisibility(View.GONE);
			}

			if (reply.content == null || reply.content.equals("")) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
			}

			if (reply.subReplies != null && reply.subReplies.size() > 0) {
				Logger.log(tag, "layer:" + reply.layer + " sub_list-size:"
						+ reply.subReplies.size());

				if(reply.subAdapter == null)
					reply.subAdapter = new ReplySubAdapter(context, reply.subReplies);
				
				// attach the sub-reply adapter a little later, only when the list isn't showing it yet
				if(reply.subAdapter != null && !reply.subAdapter.equals(holder.subList.getAdapter()))
				{
					// SubListUpdater gets this adapter, the holder and the reply, and runs 30 ms
					// later on the handler.
					handler.postDelayed(new SubListUpdater(this, holder, reply), 30L);
				}

				holder.subList.setVisibility(View.VISIBLE);
			} else {
				holder.subList.setVisibility(View.GONE);
			}

			// One listener serves both name and avatar. All handlers are replaced because a
			// recycled row may now show a different reply.
			LbbsPostViewActivity.UserHomeClickListener listener = ((LbbsPostViewActivity) this.context).new UserHomeClickListener(
					reply);
			holder.name.setOnClickListener(listener);
			holder.avatar.setOnClickListener(listener);

			holder.layer.setOnClickListener(new LayerClickListener(
					this, reply, holder));

			holder.editReply.setOnClickListener(((LbbsPostViewActivity) this.context).new EditClickListener(
					reply));
			holder.delReply.setOnClickListener(((LbbsPostViewActivity) this.context).new DeleteClickListener(reply));

			holder.replyReply.setOnClickListener(((LbbsPostViewActivity) this.context).new ReplyClickListener(
					reply));

			// Own replies get edit and delete. Others get delete only when canManage is set, and
			// never get edit.
			if (reply.isMine) {
				holder.editReply.setVisibility(View.VISIBLE);
				holder.delReply.setVisibility(View.VISIBLE);
			} else {
				if (reply.canManage) {
					holder.delReply.setVisibility(View.VISIBLE);
				} else {
					holder.delReply.setVisibility(View.GONE);
				}

				holder.editReply.setVisibility(View.GONE);
			}

			holder.opArea.setVisibility(View.VISIBLE);

	
		}else{
			// Positions beyond the list return no view.
			convertView = null;
		}
		
		return convertView;

	}

	class ReplyViewHolder {
		TextView name;
		TextView time;
		TextView layer;
		TextView content;
		ImageView img;
		ImageView avatar;

		View opArea;

		TextView editReply;
		TextView delReply;
		TextView replyReply;

		InnerListView subList = null;
		AudioPlayLayout audio = null;

		private ReplyViewHolder() {
		}
	}
}
