/*
 * Backs a list of hot posts. setData replaces the post list and appendData adds to it, and both
 * cache each post's action flags by post id. getView picks one of two row layouts from how many of
 * a post's images pass a size check, then fills in the author, praise and comment counts and the
 * time. Each row's more button opens one popup that the whole adapter shares; its items praise the
 * post, add it to favorites or open a report dialog, and PraiseCallback and ReportCallback read
 * and change this adapter's package-visible fields when replies arrive.
 */
package com.eltevio.dgc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import selnotia.log.FlagUtil;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.umeng.common.Log;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import selnotia.log.TimeUtil;

import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HotPostsAdapter extends BaseAdapter{

	Context context;
	List<PostsSimpleInfo>  posts;
	/**
	 * Holds the latest flag for each post id, filled by cacheFlags and changed by PraiseCallback.
	 * setData does not clear it, so flags from earlier loads stay until a flag with the same post
	 * id replaces them.
	 */
	LinkedHashMap<String,ActFlag> flagsByPostId;
	
	private ImageLoader imageLoader;
	private List<ActFlag> flags; 
	/**
	 * Holds the one open popup, or null. Every listener that dismisses it sets it back to null,
	 * and a click on a more button toggles based on this field.
	 */
	PopupWindow morePopup;
	
    /**
     * For a duplicate post id the later flag wins; a null list is ignored.
     */
    public void cacheFlags(List<ActFlag> flags){

    	if ( flags != null ){
    		
    		for ( ActFlag flag : flags ){
    			
    			flagsByPostId.put(flag.getPost_id(), flag);
    		}
    	}
    }
    
	public HotPostsAdapter(Context context){
		
		this.context = context;
		imageLoader = new ImageLoader(context);
		posts = new ArrayList<PostsSimpleInfo>();
		flagsByPostId = new LinkedHashMap<String,ActFlag>();
		
	}
	
	/**
	 * A null or empty list changes nothing, neither posts nor flags, so the rows already on screen
	 * stay.
	 */
	public void setData ( List<PostsSimpleInfo> postsData, List<ActFlag> flags ){
		
		if ( postsData != null && postsData.size() > 0 ){
			
			posts.clear();
			posts.addAll(postsData);
			this.flags = flags;

			cacheFlags(flags);

			notifyDataSetChanged();
		}
	}
	
	/**
	 * Uses the same guard as setData, but adds to the end of posts instead of clearing them first.
	 */
	public void appendData ( List<PostsSimpleInfo> postsData, List<ActFlag> flags ){

		if ( postsData != null && postsData.size() > 0 ){
			
			posts.addAll(postsData);
			this.flags = flags;
			cacheFlags(flags);

			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		
		return posts.size();
	}

	@Override
	public PostsSimpleInfo getItem(int position) {

		 return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}

	/**
	 * Holds one row's view lookups. getView fills a new holder on every call and never stores it
	 * on the row; pictures2 is the three image slots of the multi-image layout.
	 */
	class ViewHolder {
		
		RelativeLayout contentLayout1;
		RelativeLayout contentLayout2;
		
		ImageView picture1;
		TextView title1;
		
		ImageView []pictures2 = new ImageView[3]; 
		TextView title2;
		
		ImageView flagIcon;
		TextView userName;
		TextView goodCount;
		TextView commentCount;
		TextView timeText;
		ImageView moreIcon;
		RelativeLayout moreLayout;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_home_hot_item, null);
		}

		holder = new ViewHolder();

		holder.contentLayout1 = (RelativeLayout) convertView.findViewById(R.id.home_item_content_1);
		// Both content layouts start hidden; the image-count logic below makes exactly one of them
		// visible.
		holder.contentLayout1.setVisibility(View.GONE);
		holder.title1 = (TextView) convertView.findViewById(R.id.hot_item_title_tv_1);
		holder.picture1 = (ImageView) convertView.findViewById(R.id.hot_item_iv_1);

		holder.contentLayout2 = (RelativeLayout) convertView.findViewById(R.id.home_item_content_2);
		holder.contentLayout2.setVisibility(View.GONE);
		
		holder.title2 = (TextView) convertView.findViewById(R.id.hot_item_title_tv_2);
		
		int id[] = {R.id.hot_item_iv2_1,R.id.hot_item_iv2_2,R.id.hot_item_iv2_3};
		
		for ( int i = 0; i < id.length; i++ )
			holder.pictures2[i] = (ImageView)convertView.findViewById(id[i]);
		
		holder.flagIcon = (ImageView) convertView.findViewById(R.id.hot_item_flag);
		holder.flagIcon.setVisibility(View.INVISIBLE);
		
		holder.userName = (TextView) convertView.findViewById(R.id.hot_item_usr_name);
		holder.goodCount = (TextView) convertView.findViewById(R.id.hot_item_good);
		holder.commentCount = (TextView) convertView.findViewById(R.id.hot_item_comment_tv);
		holder.timeText = (TextView) convertView.findViewById(R.id.hot_item_time_tv);
		holder.moreIcon = (ImageView) convertView.findViewById(R.id.hot_item_more);
		holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.hot_item_more_rl);
		
		// A result of 0 means the flag has no icon, so the icon stays INVISIBLE and keeps its
		// space.
		int flagRes = FlagUtil.getFlagIcon(posts.get(position).getPost_flag());
		
		if ( flagRes == 0 )		
			holder.flagIcon.setVisibility(View.INVISIBLE);
		else{
			
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagIcon.setImageDrawable(context.getResources().getDrawable(flagRes));
		}
		
		holder.userName.setText(""+posts.get(position).getUser_name());
		// A null praise number shows as 0. praise later parses the digits after this label's first
		// character, so the label must stay a one-character prefix plus a number.
		holder.goodCount.setText("赞"+((posts.get(position).getPraise_num() == null)?"0":posts.get(position).getPraise_num())+"");
		
		int replyCount = posts.get(position).getReply_num();
		int subrCount = posts.get(position).getSubr_num(); 
		
		// The shown count is replies plus sub-replies; for example, 5 and 3 show as 8.
		replyCount += subrCount;
		
		holder.commentCount.setText("评论"+replyCount);
		
		long createTime = posts.get(position).getCreate_time();
		
		// create_time is multiplied by 1000, seconds to milliseconds, before formatting.
		holder.timeText.setText(TimeUtil.formatTime(createTime * 1000));
		
		List<String> imgList = posts.get(position).getImg_list();

		PostsSimpleInfo post = posts.get(position);
		
		// Maps each image id to its width and height, in list order. A repeated id keeps one entry
		// at its first position.
		Map<String,Map<String,Integer>> imageSizes = new LinkedHashMap<String,Map<String,Integer>>();
		
		if ( imgList != null && imgList.size() > 0 ){
			
			for ( int i = 0; i < imgList.size(); i++ ){
					
				Map<String,String> map = post.getImg_wh();
					
				if ( map == null ) continue;
					
				// Sizes are stored under the image id prefixed with w or h; for example, id 42
				// uses the keys w42 and h42.
				String width = map.get("w"+imgList.get(i));
				String height = map.get("h"+imgList.get(i));
				
				int w = 0; 
				int h = 0;
							
				// A missing size stays 0 and fails the size check; a present value must be a
				// decimal integer for parseInt.
				if ( width != null )
					w = Integer.parseInt(width);
					
				if ( height != null )
					h = Integer.parseInt(height);
					Log.e("width",w+"");
					Log.e("higt",h+"");
				// only images of at least 120 x 120 are shown
				if ( w < 120 || h < 120 ) continue;
					
				Map<String,Integer> size = new HashMap<String,Integer>();
				size.put("w", w);size.put("h", h);
					
				imageSizes.put(imgList.get(i), size);	
		    }
		}
				
		// With 1 or 2 qualifying images, only the first is shown, in the single layout. With 3 or
		// more, the first three fill the slots; for example, 5 images fill slots 0, 1 and 2 and
		// the rest are skipped.
		int k = 0;
		for ( Map.Entry<String, Map<String,Integer>> entry : imageSizes.entrySet() ){

			// The map's size is fixed during the loop, so the first pass decides the layout, and
			// this branch breaks after one image.
			if ( imageSizes.size() <= 2 ){
				
				holder.contentLayout1.setVisibility(View.VISIBLE);
				holder.picture1.setVisibility(View.VISIBLE);
				holder.contentLayout2.setVisibility(View.GONE);	
					
				holder.title1.setText(""+posts.get(position).getSubject());
				
				// The tag keeps the last URL loaded into this reused ImageView, so loading is
				// skipped when it already shows the same URL; a null URL loads nothing.
				String url = (String)holder.picture1.getTag();
				String newUrl = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, entry.getKey(), 200, 200);
				
				if ( newUrl != null && !newUrl.equals(url)){
					
					imageLoader.display(holder.picture1, newUrl);
					holder.picture1.setTag(newUrl);
				}
				break;
			}
				
			holder.contentLayout1.setVisibility(View.GONE);
			holder.contentLayout2.setVisibility(View.VISIBLE);
				
			holder.title2.setText(""+posts.get(position).getSubject());
				
			String url = (String) holder.pictures2[k].getTag();
			String newUrl = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, entry.getKey(), 200, 200);
				
			 if ( newUrl != null && !newUrl.equals(url) ){
					
				 imageLoader.display(holder.pictures2[k], newUrl);
				 holder.pictures2[k].setTag(newUrl);
			 }

			 // Stops at slot 2, the last index of pictures2, so k never runs past the array.
			 if ( k == 2 ) break;
				
			 k++;
		}
		
		// With no qualifying image, the row shows only the title. The single-layout branch above
		// makes picture1 visible again for a later post that has images.
		if ( imageSizes.size() == 0 ){
			
			holder.contentLayout1.setVisibility(View.VISIBLE);
			holder.contentLayout2.setVisibility(View.GONE);	
				
			holder.title1.setText(""+posts.get(position).getSubject());
			holder.picture1.setVisibility(View.GONE);
		}
		
		// The icon and its surrounding layout both toggle the popup, and both anchor it on
		// moreIcon.
		holder.moreIcon.setOnClickListener(new MoreButtonClickListener(position,holder,post));
		holder.moreLayout.setOnClickListener(new MoreButtonClickListener(position,holder,post));

		// The row's tag holds the post rather than the holder, which is why the views are looked
		// up again on each call.
		convertView.setTag(post);
		
		return convertView;
	}

	private class MoreButtonClickListener implements View.OnClickListener{

		private int position;
		private ViewHolder holder;
		private ImageView anchorView;
		private PostsSimpleInfo post;
		
		private MoreButtonClickListener (int position,ViewHolder holder,PostsSimpleInfo post){
			
			this.position = position;
			this.holder = holder;
			anchorView = holder.moreIcon;
			this.post = post;
		}
		
		@Override
		public void onClick(View v) {
			
			// A click while the shared popup is showing only closes it; the next click opens a new
			// one.
			if ( morePopup != null && morePopup.isShowing() ){
				morePopup.dismiss();
				morePopup = null;
			}else{
				showMorePopup(anchorView,position,post,holder);
			}
		}
		
	}
	
	private class PopupItemClickListener implements View.OnClickListener{

		private int position;
		private ViewHolder holder;
		
		private PopupItemClickListener ( int position, ViewHolder holder ){
		
			this.position = position;
			this.holder = holder;
		}
		
		@Override
		public void onClick(View v) {

			switch ( v.getId() ){
			
			case R.id.hot_more_pop_zan_ll:
				praise(position,holder);
				break;
			case R.id.hot_more_pop_favorite_ll:
				// A favorite is sent as action 0 with an empty reason.
				submitAction(position,0,"");
				break;
			case R.id.hot_more_pop_warning_ll:
				showReportDialog(position);
				break;
			}
			
			if ( morePopup != null && morePopup.isShowing() ){
				morePopup.dismiss();
				morePopup = null;
			}
		}
	}
	
	/**
	 * Builds a new popup on each call, sets its labels from the post's cached flag and places it
	 * to the left of and above the anchor.
	 */
	private void showMorePopup(View v,int position,PostsSimpleInfo post,ViewHolder holder){
		
		View popupView = LayoutInflater.from(context).inflate(R.layout.hot_more_popupwindow_layout, null);

		morePopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		LinearLayout zanLayout = (LinearLayout) popupView.findViewById(R.id.hot_more_pop_zan_ll); 
		LinearLayout favoriteLayout = (LinearLayout) popupView.findViewById(R.id.hot_more_pop_favorite_ll);
		LinearLayout warningLayout = (LinearLayout) popupView.findViewById(R.id.hot_more_pop_warning_ll);
		
	    TextView zanText = (TextView) zanLayout.findViewById(R.id.hot_more_zan_text);
	    TextView addText = (TextView) popupView.findViewById(R.id.hot_more_add_text);
	    TextView warningText = (TextView) popupView.findViewById(R.id.hot_more_pop_warning);
	    
	    // Only a flag with praise, collect or report set changes a label; with no cached flag, the
	    // layout's default texts stay.
	    ActFlag flag = flagsByPostId.get(post.getPost_id());
	    
	    if ( flag != null ){
	    	
	    	if ( flag.isPraise() )
	    		zanText.setText("已赞");
	    	
	    	if ( flag.isCollect() )
	    		addText.setText("已收藏");
	    	
	    	if ( flag.isReport() )
	    		warningText.setText("已举报");
	    }
	    
		morePopup.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置点击窗口外边窗口消失
		morePopup.setOutsideTouchable(true);
		morePopup.setTouchable(true);
		
		morePopup.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.hot_more_pop_bg));
		
		morePopup.update();
		
		// setOutsideTouchable(true) lets this interceptor receive outside touches; it dismisses
		// the popup and clears morePopup.
		morePopup.setTouchInterceptor(new PopupTouchListener(this));

		int[] location = new int[2];
		
		v.getLocationInWindow(location);
		// The popup view is not laid out before it is shown, so it is measured here to get its
		// width for the x offset.
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// For example, an anchor at (600, 400) that is 48 px high, with a 300 px wide popup, puts
		// the popup at (300, 352).
		morePopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0]-popupView.getMeasuredWidth(), location[1]-v.getHeight());

		zanLayout.setOnClickListener(new PopupItemClickListener(position,holder));
		favoriteLayout.setOnClickListener(new PopupItemClickListener(position,holder));
		warningLayout.setOnClickListener(new PopupItemClickListener(position,holder));
	}

	/*
	 * zan
	 */
	private void praise ( final int position,final ViewHolder holder ){
		
		// Chooses add or delete from the cached flag and passes the count the row currently shows.
		// PraiseCallback changes that count and the flag only after the server answers.
		final String postId = posts.get(position).getPost_id();
		String uid = posts.get(position).getUid();
		String udid = AppPreferences.getInstance().getUdid();
		String sid = AppPreferences.getInstance().getSessionId();
		
		String addr = AppPreferences.getInstance().getAddress();
		
		String gpsLng = AppPreferences.getInstance().getLongitude();
		String gpsLat = AppPreferences.getInstance().getLatitude();
		
		HttpClient httpClient = new HttpClient();
		RequestParams params = new RequestParams();
		
		params.addParams("support_id", postId,"be_praised_uid",uid,"praise_uid",udid,"s_id",sid,"s_udid",udid,"praise_kind",1,"addr",addr,"gps_lng",gpsLng,"gps_lat",gpsLat);
		
		ActFlag flag = flagsByPostId.get(postId);
		
		String url;

		// A cached flag with praise set means this click removes the praise; no flag, or an unset
		// praise, adds one.
		if ( flag != null && flag.isPraise() )
			url = ImageUrlBuilder.buildUrl(context, R.string.bbs_praise_del); 
		else
			url = ImageUrlBuilder.buildUrl(context, R.string.bbs_praise_add);
		
		// Reads back the number after the label's prefix character; for example, the prefix
		// followed by 12 gives 12.
		String t = holder.goodCount.getText().toString();
		
		int pos = t.indexOf("赞");		
		int goodCount = Integer.parseInt(t.substring(pos+1));
		
		httpClient.send(HttpRequest.HttpMethod.POST,url,params,new PraiseCallback(this,flag,postId , holder, goodCount , position));
	}
	
	/**
	 * Offers five reasons. The chosen text is sent through submitAction with action 1.
	 */
	public void showReportDialog(int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		                
		builder.setTitle("举报原因");
		
		final String[] items = { "色情", "广告","诈骗","侵权","其他"};
		builder.setItems(items, new ReportReasonListener(this,position,items));  
		
		builder.create().show();
	}
	
	/**
	 * Used for favorites and reports. ReportCallback only shows errors, and flagsByPostId is not
	 * updated for these actions.
	 */
	public void submitAction(int position,int action,String reason){
		
		final String postId = posts.get(position).getPost_id();
		String uid = posts.get(position).getUid();
		String udid = AppPreferences.getInstance().getUdid();
		
		HttpClient httpClient = new HttpClient();
		RequestParams params = new RequestParams();
		
		// uid is this device's udid, and owner_uid is the post author's uid.
		params.addParams("post_id",postId,"uid",udid,"owner_uid",uid,"action",action,"reason",reason,"act_kind",1);
		
		String url = ImageUrlBuilder.buildUrl(context, R.string.bbs_act_add); 
		
		httpClient.send(HttpRequest.HttpMethod.POST,url,params,new ReportCallback(this));
	}
}
