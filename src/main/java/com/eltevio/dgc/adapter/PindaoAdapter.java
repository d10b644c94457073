/*
 * Adapter for the followed-channel list on the section page. It keeps its own copy of the
 * channels, a news map keyed by channel id, and one editingPosition naming the row whose delete
 * button shows. Small listener classes share these fields. A long click sets editingPosition, and
 * scrolling or new data resets it to -1. A row click removes that channel's news entry and opens
 * the channel, and delete posts the remaining list on the event bus.
 */
package com.eltevio.dgc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.fragment.SectionFragment;
import com.ixmerel.tools.bitmap.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import selnotia.koudaits.R;

/**
 * 专题页的关注频道列表：图标、名称、简介和新事务数。点一行打开频道，长按出“取消关注”，
 * 列表一滚动就收起。列表下方的按钮打开频道社区。
 */
public class PindaoAdapter extends BaseAdapter {
	final SectionFragment section;
	final Activity activity;
	final TextView footerBtn;
	/**
	 * Filled only by setData, which copies the caller's list, so later changes to the caller's
	 * list don't show until setData is called again.
	 */
	final List<PindaoInfo> pindaos = new ArrayList<PindaoInfo>();
	/**
	 * Replaced as a whole by updateNews, not merged; row clicks remove entries from whichever map
	 * is current.
	 */
	HashMap<String, PindaoInfo> news = new HashMap<String, PindaoInfo>();
	final ImageLoader imageLoader;
	/**
	 * -1 means no row shows its delete button.
	 */
	int editingPosition = -1;

	public PindaoAdapter(SectionFragment section, Activity activity, View footerBtn) {
		this.section = section;
		this.activity = activity;
		this.footerBtn = (TextView) footerBtn;
		imageLoader = new ImageLoader(activity);
		// The footer's click listener is attached once here, not per row.
		footerBtn.setOnClickListener(new SectionFooterClickListener(activity));
	}

	/** 还没开通频道时底部按钮提示开始关注，否则提示添加更多 */
	public void setFirstLoad(boolean firstLoad) {
		footerBtn.setText(firstLoad ? "开始关注频道" : "添加更多频道");
	}

	public void setData(List<PindaoInfo> list) {
		pindaos.clear();
		if (list != null) {
			pindaos.addAll(list);
		}
		// Clears edit mode because the old position may point at a different channel in the new
		// data.
		editingPosition = -1;
		notifyDataSetChanged();
	}

	/** 各频道的新事务，按频道 id */
	public void updateNews(HashMap<String, PindaoInfo> news) {
		// The map is kept by reference, not copied, so row clicks that remove entries also change
		// the caller's map.
		this.news = news;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/** 列表开始滚动：收起“取消关注” */
	public void onScrollStarted() {
		// Redraws only when a delete button was showing, so ordinary scrolling causes no extra
		// refresh.
		if (editingPosition != -1) {
			editingPosition = -1;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return pindaos.size();
	}

	@Override
	public PindaoInfo getItem(int position) {
		return pindaos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.section_pindao_item, parent, false);
		}
		PindaoInfo pindao = pindaos.get(position);
		// Falls back to the kind name when a channel has no title; the same fallback is sent as
		// "kind" when the row is opened.
		String title = pindao.getTitle() != null ? pindao.getTitle() : pindao.getKind();
		((TextView) convertView.findViewById(R.id.pindao_item_title)).setText("" + title);
		((TextView) convertView.findViewById(R.id.pindao_item_desc)).setText(pindao.getDesc() == null ? "" : pindao.getDesc());
		PindaoInfo newsInfo = news.get(pindao.getId());
		TextView newsText = (TextView) convertView.findViewById(R.id.pindao_item_news);
		// The count shows only when it is above zero: 5 gives "5条新", while 0 or no entry gives an
		// empty text.
		newsText.setText(newsInfo != null && newsInfo.getNews_num() > 0 ? newsInfo.getNews_num() + "条新" : "");
		ImageView icon = (ImageView) convertView.findViewById(R.id.pindao_item_icon);
		// A null or "0" image id gets the default channel logo; any other id is loaded from the
		// cut-image URL.
		if (pindao.getImg_id() == null || pindao.getImg_id().equals("0")) {
			icon.setImageResource(R.drawable.section_channel_logo);
		} else {
			imageLoader.display(icon, ImageUrlBuilder.buildUrl(activity, R.string.comm_cut_img_url, pindao.getImg_id()));
		}
		View delButton = convertView.findViewById(R.id.pindao_item_del);
		// Visibility is set on every call because recycled rows may still show another row's
		// delete button.
		delButton.setVisibility(position == editingPosition ? View.VISIBLE : View.GONE);
		// New listeners are built on each call and bound to this row's channel and position, so a
		// recycled row never acts on its previous channel.
		delButton.setOnClickListener(new PindaoDelClickListener(this, pindao));
		convertView.setOnClickListener(new PindaoRowClickListener(this, pindao));
		convertView.setOnLongClickListener(new PindaoRowLongClickListener(this, position));
		return convertView;
	}
}
