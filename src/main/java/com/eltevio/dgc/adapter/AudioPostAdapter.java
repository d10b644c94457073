/*
 * Backs a list of audio posts. Callers load items through setAudios or addAudios into an internal
 * list, and getView binds each item into a recycled row holding an AudioPlayLayout and subject,
 * comment and praise labels. Each bind attaches an AudioClickListener, which reads the same list
 * and context fields; that is why those two fields are package-visible rather than private.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.AudioInfo;
import com.almefen.ui.AudioPlayLayout;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音话题适配器
 */
public class AudioPostAdapter extends BaseAdapter  {

	Context context;
	List<AudioInfo> audios;
	private ImageLoader imageLoader;
	
	
	public AudioPostAdapter(Context context) {
		this.context = context;
		audios = new ArrayList<AudioInfo>();
		imageLoader = new ImageLoader(this.context);
	}
	
	/**
	 * A null or empty list is ignored, so the current items stay on screen; this never clears the
	 * adapter.
	 */
	public void setAudios(List<AudioInfo> as) {
		if (as != null && as.size() > 0) {
			this.audios.clear();
			this.audios.addAll(as);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends a page; null or empty input leaves both the list and the view untouched.
	 */
	public void addAudios(List<AudioInfo> as) {
		if (as != null && as.size() > 0) {
			this.audios.addAll(as);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return audios.size();
	}

	@Override
	public Object getItem(int position) {
		return audios.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class AudioViewHolder{
		AudioPlayLayout audioPlay;
		TextView subjectView;
		TextView replyView;
		TextView praiseView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AudioViewHolder holder;
		// The instanceof check means a recycled view carrying some other tag is not reused but
		// replaced by a fresh inflation.
		if (convertView != null && convertView.getTag() instanceof AudioViewHolder) {
			holder = (AudioViewHolder) convertView.getTag();
		}else {
			convertView = LayoutInflater.from(context).inflate(R.layout.voice_posts_item, parent, false);
			holder = new AudioViewHolder();
			holder.audioPlay = (AudioPlayLayout) convertView.findViewById(R.id.audio_play_layout);
			holder.subjectView = (TextView) convertView.findViewById(R.id.voice_posts_item_subject_tv);
			holder.praiseView = (TextView) convertView.findViewById(R.id.voice_item_zan_tv);
			holder.replyView = (TextView) convertView.findViewById(R.id.voice_item_comment_tv);
			convertView.setTag(holder);
		}
		// The empty-string concatenation turns a null subject into the text "null" instead of
		// throwing.
		holder.subjectView.setText(""+audios.get(position).getSubject());
		holder.replyView.setText("评论"+audios.get(position).getReply_num());
		holder.praiseView.setText("赞"+audios.get(position).getPraise_num());
		holder.audioPlay.setAudio(audios.get(position).getAudio_id(),audios.get(position).getAudio_len());
		// A new listener is made on every bind, so a recycled row's click follows the position it
		// currently shows.
		convertView.setOnClickListener(new AudioClickListener(this,position));
		return convertView;
	}
	
}
