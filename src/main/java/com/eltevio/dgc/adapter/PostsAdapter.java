/*
 * Shows posts as rows with a title, praise and comment counts and up to two pictures. setData
 * replaces the list and appendData adds a page. getView first picks, from the post's image id list
 * and width/height map, the images at least 120 pixels each way, then shows one in a
 * single-picture layout or the first two in a two-picture layout. getList hands out the adapter's
 * own list, so changes made through it trigger no refresh.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.widget.custom.ScaleImageView;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.util.Logger;

import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表适配器
 */
public class PostsAdapter extends BaseAdapter  {

	private Context context;
	private List<PostsSimpleInfo> posts;
	private ImageLoader imageLoader;
	private String source;
	
	public PostsAdapter(Context context, String source ) {
		this.context = context;
		posts = new ArrayList<PostsSimpleInfo>();
		imageLoader = new ImageLoader(this.context);
		this.source = source;		
	}
	
	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return getPost(position);
	}
	
	public PostsSimpleInfo getPost(int position) {
		return posts.get(position);
	}

	/** 换成这一页的帖子 */
	public void setData(List<PostsSimpleInfo> list) {
		posts.clear();
		if (list != null) {
			posts.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends only non-empty input, so a null or empty page causes no refresh.
	 */
	public void appendData(List<PostsSimpleInfo> list) {
		if (list != null && list.size() > 0) {
			posts.addAll(list);
			notifyDataSetChanged();
		}
	}

	public List<PostsSimpleInfo> getList() {
		return posts;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PostsSimpleInfo info = posts.get(position);

		List<String> ids = info.getImg_list();
		// LinkedHashMap keeps the order of the image id list, so the first and second pictures
		// below follow the post's own order.
		Map<String, Map<String, Integer>> pictures = new LinkedHashMap<String, Map<String, Integer>>();
		if (ids != null && ids.size() > 0) {
			for (int k = 0; k < ids.size(); k++) {
				Map<String, Integer> size = new HashMap<String, Integer>();
				// Sizes are keyed as "w" or "h" followed by the image id, e.g. id "a1" reads "wa1"
				// and "ha1"; a missing key counts as 0, and a non-numeric value throws
				// NumberFormatException.
				Map<String, String> img_wh = info.getImg_wh();
				if (img_wh != null) {
					String w = img_wh.get("w"+ids.get(k));
					String h = img_wh.get("h"+ids.get(k));
					int width = 0;
					int height =0;
					if (w != null) {
						width = Integer.parseInt(w);
					}
					if (h != null) {
						height = Integer.parseInt(h);
					}
					// Both sides must be at least 120: 120x119 is skipped, as is any image lacking
					// a size entry, and a null img_wh map drops every image.
					if (width >= 120 && height >= 120) {
						size.put("w", width);
						size.put("h", height);
						pictures.put(ids.get(k), size);
					}
				}
			}
		}
		
		PostViewHolder holder;
		if (convertView == null) {
			holder = new PostViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.waterfall_flow_item, parent, false);
			holder.title = (TextView)convertView.findViewById(R.id.posts_title_tv);
			holder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.posts_item_simple_one_pic);
			holder.twoPicLayout = (LinearLayout) convertView.findViewById(R.id.posts_item_simple_two_pic);
			holder.onePic = (ScaleImageView) convertView.findViewById(R.id.posts_item_simple_one_pic_iv1);
			holder.twoPics[0] = (ScaleImageView) convertView.findViewById(R.id.posts_item_simple_two_pic_iv1);
			holder.twoPics[1] = (ScaleImageView) convertView.findViewById(R.id.posts_item_simple_two_pic_iv2);
			holder.replyView = (TextView)convertView.findViewById(R.id.common_reply_num);			
			holder.praiseView = (TextView)convertView.findViewById(R.id.common_praise_num);
			holder.onePicLayout.setVisibility(View.GONE);
			holder.twoPicLayout.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		} else{
			holder = (PostViewHolder) convertView.getTag();
		}
		holder.title.setText(""+info.getSubject());
		// A null praise count is shown as 0.
		holder.praiseView.setText("赞"+(info.getPraise_num() == null ? "0" : info.getPraise_num()));
		holder.replyView.setText("评论"+info.getReply_num());
		// Both picture layouts are hidden on each bind before the loop, so a recycled row that
		// showed pictures shows none when this post has no qualifying image.
		holder.onePicLayout.setVisibility(View.GONE);
		holder.twoPicLayout.setVisibility(View.GONE);
		// count indexes twoPics, so it must stay at 0 or 1.
		int count = 0;
		for (Map.Entry<String, Map<String, Integer>> entry : pictures.entrySet()) {
			// With a single qualifying picture, it goes to onePic. With two or more, the first
			// two fill twoPics[0] and twoPics[1].
			if (pictures.size() < 2) {
				holder.onePicLayout.setVisibility(View.VISIBLE);
				Logger.debug("w::"+pictures.get(entry.getKey()).get("w"));
				Logger.debug("h::"+pictures.get(entry.getKey()).get("h"));
				holder.onePic.setImageWidth(pictures.get(entry.getKey()).get("w"));
				holder.onePic.setImageHeight(pictures.get(entry.getKey()).get("h"));
				
				// Both branches request the image at 500 by 300; the single picture first passes
				// its stored width and height to ScaleImageView.
				String imgUrl = ImageUrlBuilder.buildUrl(context,R.string.comm_cut_img_url, entry.getKey(), 500, 300);
				imageLoader.display(holder.onePic, imgUrl);
			}else {
				holder.twoPicLayout.setVisibility(View.VISIBLE);
				String imgUrl = ImageUrlBuilder.buildUrl(context,R.string.comm_cut_img_url, entry.getKey(), 500,300);
				imageLoader.display(holder.twoPics[count], imgUrl);
			}	

			// Stops after the second entry: with three qualifying pictures, count goes 0 then 1,
			// the loop breaks, and the third is never loaded.
			if (count == 1) {
				break;
			}
			count++;
		}
		return convertView;
	}
	
	/**
	 * Built once per inflated row and stored as its tag; twoPics holds the two slots of the
	 * two-picture layout.
	 */
	class PostViewHolder {
		TextView title;
		LinearLayout onePicLayout;
		LinearLayout twoPicLayout;
		ScaleImageView onePic;
		ScaleImageView[] twoPics = new ScaleImageView[2];
		TextView praiseView;
		TextView replyView;

	}
	
}
