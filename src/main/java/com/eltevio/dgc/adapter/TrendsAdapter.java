/*
 * Shows activity items with avatar, user name, time, title, a text preview, an optional voice clip
 * and up to four images. The preview is built from the item's msg, while image ids and the audio
 * clip come from parseMessage run on the item's content, which fills the imgIds and audioInfo
 * fields that getView reads right after. Those fields are shared by all rows, so each bind must
 * call parseMessage before reading them. A row click builds an Intent for LbbsPostViewActivity
 * with the post id taken from the item's cs string.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.TrendsInfo;
import com.almefen.ui.AudioPlayLayout;
import com.ixmerel.tools.bitmap.ImageLoader;
import selnotia.log.TimeUtil;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.imgtext.TextImageParser;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态适配器
 */
public class TrendsAdapter extends BaseAdapter  {

	private LayoutInflater inflater;
	private List<TrendsInfo> trends;
	private Context context;
	ImageLoader imageLoader;
	
	//文字信息中的图片，语音的匹配
	Pattern imgPattern;
	/**
	 * Both matchers are rebuilt inside parseMessage, so they only hold state for the row being
	 * bound.
	 */
	Matcher imgMatcher;
	Pattern audioPattern;
	Matcher audioMatcher;
	//每一个信息对应的图片信息和语音信息的集合
	List<String> imgIds;
	Map<String, String> audioInfo;

		public TrendsAdapter(Context context, List<TrendsInfo> trends) {
		this.context = context;
		this.trends = trends;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);	
		imgPattern = TextImageParser.compileImgPattern();
		audioPattern = TextImageParser.compileAudioPattern();
	}
	
	/**
	 * Null or empty input is ignored; a null backing list is created on first use.
	 */
	public void addTrends(List<TrendsInfo> trends) {
		if (trends != null && trends.size() > 0) {
			if (this.trends == null) {
				this.trends = new LinkedList<TrendsInfo>();
			}
			this.trends.addAll(trends);
		} 
	}
	
	@Override
	public int getCount() {
		return trends != null ? trends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return trends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TrendsInfo info = trends.get(position);
		ViewHolder holder;
		// The holder records trendsInfo only when the row is first inflated; the click listener
		// below uses the current info instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trends_item, null);
			holder = new ViewHolder();
			//头像
			holder.head =(ImageView) convertView.findViewById(R.id.trends_head);
			//用户名称
			holder.userName = (TextView) convertView.findViewById(R.id.trends_user_name);
			//时间
			holder.time =(TextView) convertView.findViewById(R.id.trends_time);
			//标题
			holder.title = (TextView) convertView.findViewById(R.id.trends_title);
			//动态内容
			holder.content = (TextView) convertView.findViewById(R.id.trends_content);
			//语音
			holder.audioPlay = (AudioPlayLayout)convertView.findViewById(R.id.audio_play);
			
			holder.imgLayout = (LinearLayout)convertView.findViewById(R.id.trend_img_ly);
			holder.voiceLayout = (RelativeLayout)convertView.findViewById(R.id.trend_voice_rl);
			holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.trend_content_rl);
			holder.voiceLayout.setVisibility(View.GONE);
			
			holder.images[0] = (ImageView)convertView.findViewById(R.id.trend_img1);
			holder.images[1] = (ImageView)convertView.findViewById(R.id.trend_img2);
			holder.images[2] = (ImageView)convertView.findViewById(R.id.trend_img3);
			holder.images[3] = (ImageView)convertView.findViewById(R.id.trend_img4);
			holder.csView = (TextView)convertView.findViewById(R.id.cs);
			holder.trendsInfo = info;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// All four image slots are cleared before loading, so a recycled row does not keep
		// pictures from its earlier item; slots beyond this item's image count stay empty.
		holder.images[0].setImageBitmap(null);
		holder.images[0].setImageDrawable(null);
		holder.images[1].setImageBitmap(null);
		holder.images[1].setImageDrawable(null);
		holder.images[2].setImageBitmap(null);
		holder.images[2].setImageDrawable(null);
		holder.images[3].setImageBitmap(null);
		holder.images[3].setImageDrawable(null);
		
		// Scaled by 1000L, treating save_time as seconds; the long literal keeps the product out
		// of int arithmetic, which would overflow for any value above about 2,147,483.
		holder.time.setText(""+TimeUtil.formatTime(info.getSave_time()*1000L));		
		String imgUrl = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, info.getTx_id());
		imageLoader.display(holder.head, imgUrl);
		holder.userName.setText(info.getUser_name());
		holder.title.setText(info.getTitle());
		
		/** 把文字中的图片信息全部都替换成为"[图片]"，语音信息、链接和换行全部替换为空 **/
		String content = "";
		if(info.getMsg() != null){
			content = info.getMsg().replaceAll("\\[img:.*?\\]", "[图片]")
					.replaceAll("cs://.*","")
					.replaceAll("\\[yy:.*:.*\\]", "")
					.replaceAll("\\n", "");
		}
		/** 将所有图片信息和声音信息在文字中剥离出来，并且填充到集合中 **/
		parseMessage(info.getContent());
		/** 根据集合里面的信息，进行接下来的操作 **/
			//先进行文字内容的填充,判断是否包含了文字内容
			if(content != null && content.trim().length() > 0){
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.content.setText(content);
			}else{
				holder.contentLayout.setVisibility(View.GONE);
			}
			//接着进行语音内容的填充，如果包含了语音内容
			if(audioInfo.size() > 0){
				holder.voiceLayout.setVisibility(View.VISIBLE);
				holder.audioPlay.setAudio(audioInfo.get("autio_id"), Long.parseLong(audioInfo.get("autio_ms")));
			}else{
				holder.voiceLayout.setVisibility(View.GONE);
			}
			//最后进行图片内容的填充，如果包含了图片
			if(imgIds.size() <= 0){
				holder.imgLayout.setVisibility(View.GONE);
			}else{
				holder.imgLayout.setVisibility(View.VISIBLE);
				// With fewer than four ids they fill slots from index 0; with four or more, only
				// the first four are shown.
				if(imgIds.size() < 4){
					for(int i = 3;i >= imgIds.size();i--){
					}
					for(int i = 0;i<imgIds.size();i++){
						String imgUrl1 = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url,imgIds.get(i));
						imageLoader.display(holder.images[i], imgUrl1);
					}
				}else{
					for(int i = 0;i<4;i++){
						String imgUrl1 = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url,imgIds.get(i));
						imageLoader.display(holder.images[i], imgUrl1);
					}
				}
			}
		// A fresh listener per bind ties the click to this position's item.
		convertView.setOnClickListener(new TrendsClickListener(info));
		return convertView;
	}
	
	public class TrendsClickListener implements View.OnClickListener{
		private TrendsInfo trendsInfo;
		public TrendsClickListener(TrendsInfo trendsInfo){
			this.trendsInfo = trendsInfo;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, LbbsPostViewActivity.class);
			intent.putExtra("page", "inbox_me");
			intent.putExtra("inbox_me_info", trendsInfo);
			// cs must be non-null, since extractPostId hands it straight to a matcher.
			intent.putExtra("post_id", extractPostId(trendsInfo.getCs()));
			intent.putExtra("kind_id", trendsInfo.getKind_id());
			intent.putExtra("uid", trendsInfo.getUid());
			context.startActivity(intent);
		}
	}
	
	public class ViewHolder {
		public ImageView head;
		public TextView userName;
		public TextView time;
		public TextView title;
		public TextView content;
		public AudioPlayLayout audioPlay;
		public LinearLayout imgLayout;
		public RelativeLayout voiceLayout;
		public RelativeLayout contentLayout;

		public ImageView [] images = new ImageView[4];
		public TextView csView;
		public TrendsInfo trendsInfo;
	}

	/** 方法：解析出来内容中的图片信息和声音信息，然后填充到集合，返回用户输入的文字内容**/
	public String parseMessage(String content){
		//先进行图片信息的解析
		imgIds = null;
		audioInfo = null;
		// Fresh collections on each call, so the previous row's images and audio never carry over.
		imgIds = new LinkedList<String>();
		audioInfo = new LinkedHashMap<String, String>();
		// sb starts as a copy of content and has every matched marker cut out, leaving the user's
		// text as the return value.
		StringBuffer sb = new StringBuffer(content);
		imgMatcher = imgPattern.matcher(content);
		boolean isStart = true;
		while(imgMatcher != null){
			
			//有匹配的图片信息
			boolean found = imgMatcher.find();
			if(!found){
				break;
			}
			if(found && isStart){
				//切换标记
				if(isStart){
					isStart = false;
				}else{
					isStart = true;
				}
			}
			String imgRule = imgMatcher.group();
			// The marker is located by its text rather than the matcher's offsets, because the
			// matcher runs on the original content while sb shrinks after each deletion.
			sb.delete(sb.indexOf(imgRule), sb.indexOf(imgRule)+imgRule.length());
			// The id is the marker with "[img:" and every "]" removed, e.g. "[img:abc]" gives
			// "abc".
			imgIds.add(imgRule.replace("[img:", "").replace("]", ""));
		}
		Log.e("imgId", ""+imgIds.size());
		Log.e("buffer.toString()", ""+sb.toString());
		//语音信息
		audioMatcher = audioPattern.matcher(sb.toString());
		while(audioMatcher != null && audioMatcher.find()){
			//有匹配的语音
			String audioRule = audioMatcher.group();
			sb.delete(sb.indexOf(audioRule), sb.indexOf(audioRule)+audioRule.length());
			// For a match shaped like "[k:abc:3200]", the id is the text between the first and
			// last colon, "abc", and the length is what follows the last colon, minus the final
			// character, "3200".
			audioInfo.put("autio_id", audioRule.substring(audioRule.indexOf(":") + 1, audioRule.lastIndexOf(":")));
			audioInfo.put("autio_ms", audioRule.substring(audioRule.lastIndexOf(":") + 1, audioRule.length()-1));
		}
		return sb.toString();
	}

	/**
	 * Finds the first dot and the digits right after it: "p.123.9" gives "123", a dot followed by
	 * no digit gives "", and no dot gives null. The pattern is compiled on every call.
	 */
	public String extractPostId(String message){
		Pattern itemLinkPattern = Pattern.compile("\\.[0-9]*");
		Matcher matcher = itemLinkPattern.matcher(message);
		if(matcher != null && matcher.find()){
			return matcher.group().replace(".", "");
		}
		return null;
	}
	
}
