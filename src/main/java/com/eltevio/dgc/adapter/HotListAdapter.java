/*
 * Binds a list of hot posts to rows that use one of three layouts, and runs a per-row "more" popup
 * for praise, favorite and report. setData replaces the post list and appendData extends it, and
 * both merge the caller's per-post action flags into flagMap. Those flags later set the popup
 * labels and decide which server calls are sent. getView picks a row layout from the post's
 * large-enough images. The more icon and the area around it open a single shared popupWindow,
 * whose items call praise, submitAction or showReportDialog and then close it. Server replies go
 * to callback objects that are given this adapter.
 */
package com.eltevio.dgc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.HotInfo;
import com.eltevio.dgc.ImageUrlBuilder;
import selnotia.log.FlagUtil;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.util.prefs.AppPreferences;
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

public class HotListAdapter extends BaseAdapter {

	Context context;
	private ImageLoader imageLoader;

	/**
	 * This is the adapter's own list: callers' lists are copied into it, not kept.
	 */
	List<HotInfo> hotInfos;
	private List<ActFlag> popupFlags;
	/**
	 * At most one popup is tracked. It is set to null whenever this adapter dismisses it, so the
	 * next tap builds a new one.
	 */
	PopupWindow popupWindow;

	/**
	 * postIds gets every flag's id, duplicates included. flagMap keeps only the last flag for each
	 * post id, in first-insertion order.
	 */
	List<String> postIds;
	LinkedHashMap<String, ActFlag> flagMap;

	/**
	 * Null flags are ignored. Flags build up across calls and are never cleared, not even by
	 * setData.
	 */
	public void addFlags(List<ActFlag> flags) {
		if (flags != null) {
			for (ActFlag flag : flags) {
				postIds.add(flag.getPost_id());
				flagMap.put(flag.getPost_id(), flag);
			}
		}
	}

	public HotListAdapter(Context context) {
		this.context = context;

		imageLoader = new ImageLoader(this.context);

		hotInfos = new ArrayList<>();

		postIds = new ArrayList<>();
		flagMap = new LinkedHashMap<String, ActFlag>();
	}

	/**
	 * A null or empty list is ignored entirely: the rows stay as they were and the flags are not
	 * merged either.
	 */
	public void setData(List<HotInfo> hotInfos, List<ActFlag> flags) {
		if (hotInfos != null && hotInfos.size() > 0) {
			this.hotInfos.clear();
			this.hotInfos.addAll(hotInfos);

			popupFlags = flags;
			addFlags(flags);

			notifyDataSetChanged();
		}
	}

	/**
	 * Works like setData but keeps the existing rows, so positions already shown stay valid.
	 */
	public void appendData(List<HotInfo> hotInfos, List<ActFlag> flags) {
		if (hotInfos != null && hotInfos.size() > 0) {
			this.hotInfos.addAll(hotInfos);

			popupFlags = flags;
			addFlags(flags);

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return hotInfos.size();
	}

	@Override
	public HotInfo getItem(int position) {
		return hotInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HotViewHolder holder;
		// Views are looked up once per inflated row and cached in the tag, so recycled rows reuse
		// them.
		if (convertView == null) {
			holder = new HotViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_hot_item,
					null);
			holder.content0 = (RelativeLayout) convertView.findViewById(R.id.home_item_content_0);
			// All three layouts start hidden; the binding below always shows exactly one of them.
			holder.content0.setVisibility(View.GONE);
			holder.title0 = (TextView) convertView.findViewById(R.id.hot_item_title_tv_0);

			holder.content1 = (RelativeLayout) convertView.findViewById(R.id.home_item_content_1);
			holder.content1.setVisibility(View.GONE);
			holder.title1 = (TextView) convertView.findViewById(R.id.hot_item_title_tv_1);
			holder.image1 = (ImageView) convertView.findViewById(R.id.hot_item_iv_1);

			holder.content2 = (RelativeLayout) convertView.findViewById(R.id.home_item_content_2);
			holder.content2.setVisibility(View.GONE);
			holder.title2 = (TextView) convertView.findViewById(R.id.hot_item_title_tv_2);

			int[] images = { R.id.hot_item_iv2_1, R.id.hot_item_iv2_2, R.id.hot_item_iv2_3 };
			for (int i = 0; i < images.length; i++) {
				holder.images[i] = (ImageView) convertView.findViewById(images[i]);
			}

			holder.flagIcon = (ImageView) convertView.findViewById(R.id.hot_item_flag);
			holder.userName = (TextView) convertView.findViewById(R.id.hot_item_usr_name);
			holder.praiseText = (TextView) convertView.findViewById(R.id.hot_item_good);
			holder.commentText = (TextView) convertView.findViewById(R.id.hot_item_comment_tv);
			holder.timeText = (TextView) convertView.findViewById(R.id.hot_item_time_tv);
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.hot_item_more);
			holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.hot_item_more_rl);

			convertView.setTag(holder);
		} else {
			holder = (HotViewHolder) convertView.getTag();
		}

		// A flag icon id of 0 means no flag. INVISIBLE, unlike GONE, keeps the icon's space in the
		// row.
		int flagId = FlagUtil.getFlagIcon(hotInfos.get(position).getPost_flag());
		if (flagId == 0) {
			holder.flagIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagIcon.setImageDrawable(context.getResources().getDrawable(flagId));
		}

		holder.userName.setText(hotInfos.get(position).getBbs_kind() + "");
		holder.praiseText.setText("赞" + hotInfos.get(position).getPraise_num());

		// Null counts are treated as zero, and a non-numeric count throws NumberFormatException.
		// Example: reply 3 and sub-reply 4 show as 评论7.
		int comments = 0;
		int replys = 0;
		if (hotInfos.get(position).getReply_num() != null)
			replys = Integer.parseInt(hotInfos.get(position).getReply_num());
		if (hotInfos.get(position).getSubr_num() != null)
			comments = Integer.parseInt(hotInfos.get(position).getSubr_num());

		holder.commentText.setText("评论" + (comments + replys));
		// create_time is treated as seconds and multiplied by 1000 into milliseconds for TimeUtil.
		long time = hotInfos.get(position).getCreate_time();
		holder.timeText.setText(TimeUtil.formatTime(time * 1000));

		HotInfo info = hotInfos.get(position);
		List<String> imgIds = info.getImg_list();

		// keeps only images of at least 120x120, in list order
		Map<String, Map<String, ?>> imageSizes = new LinkedHashMap<String, Map<String, ?>>();
		if (imgIds != null && imgIds.size() > 0) {
			for (int i = 0; i < imgIds.size(); i++) {
				if (info.getImg_wh() != null) {
					Map<String, String> imgWh = info.getImg_wh();

					// Sizes are looked up under the keys "w"+id and "h"+id. A missing size counts
					// as 0 and drops the image, and with no size map at all every image is
					// dropped.
					String w = imgWh.get("w" + imgIds.get(i));
					String h = imgWh.get("h" + imgIds.get(i));

					int width = w != null ? Integer.parseInt(w) : 0;
					int height = h != null ? Integer.parseInt(h) : 0;

					if (width < 120 || height < 120) {
						continue;
					}

					Map<String, Integer> map = new HashMap<String, Integer>();
					map.put("w", width);
					map.put("h", height);

					imageSizes.put(imgIds.get(i), map);
				}
			}
		}
		int count = 0;
		// One or two kept images use layout 1 and show only the first image. Three or more use
		// layout 2 with the first three, and the loop breaks at count 2 to stay inside the
		// three-slot images array. Every branch sets all three visibilities, so a recycled row
		// never keeps its old layout. Example: a at 100x200 plus b, c and d at 150x150 keeps b, c
		// and d, so layout 2 shows all three.
		for (Map.Entry<String, Map<String, ?>> entry : imageSizes.entrySet()) {
			if (imageSizes.size() <= 2) {
				holder.content0.setVisibility(View.GONE);
				holder.content1.setVisibility(View.VISIBLE);
				holder.image1.setVisibility(View.VISIBLE);
				holder.content2.setVisibility(View.GONE);

				holder.title1.setText("" + hotInfos.get(position).getSubject());
				String item_url = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url,
						entry.getKey(), 300, 300);
				imageLoader.display(holder.image1, item_url);
				break;
			} else {
				holder.content0.setVisibility(View.GONE);
				holder.content1.setVisibility(View.GONE);
				holder.content2.setVisibility(View.VISIBLE);
				holder.title2.setText("" + hotInfos.get(position).getSubject());

				String item_url = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url,
						entry.getKey(), 300, 300);
				imageLoader.display(holder.images[count], item_url);
				if (count == 2)
					break;
			}
			count++;
		}

		// With no image large enough, the text-only layout 0 is shown.
		if (imageSizes.size() == 0) {
			holder.content0.setVisibility(View.VISIBLE);
			holder.content1.setVisibility(View.GONE);
			holder.content2.setVisibility(View.GONE);
			holder.title0.setText("" + hotInfos.get(position).getSubject());
		}
		
		// Both the icon and the area around it toggle the popup, each with its own listener bound
		// to this row's position and post.
		holder.moreIcon.setOnClickListener(new MoreClickListener(position, holder, info));
		holder.moreLayout.setOnClickListener(new MoreClickListener(position, holder, info));

		return convertView;
	}

	/**
	 * Toggles the shared popup. It is always anchored at the more icon, even when the wider area
	 * was tapped.
	 */
	private class MoreClickListener implements View.OnClickListener {

		private int position;
		private ImageView moreButton;
		private RelativeLayout moreLayout;
		private HotViewHolder holder;
		private HotInfo info;

		private MoreClickListener(int position, HotViewHolder holder, HotInfo info) {
			this.position = position;
			this.holder = holder;
			this.moreButton = holder.moreIcon;
			this.moreLayout = holder.moreLayout;
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				showMorePopup(moreButton, position, info, holder);
			}
		}
	}

	/**
	 * A fresh popup is inflated each time, so every label starts from the layout's default text. A
	 * label switches to its done text only for an action that flagMap marks as done.
	 */
	private void showMorePopup(View v, int position, HotInfo info, HotViewHolder holder) {
		View view = LayoutInflater.from(context).inflate(R.layout.hot_more_popupwindow_layout,
				null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// favorite、zan、warning
		LinearLayout zanLayout = (LinearLayout) view.findViewById(R.id.hot_more_pop_zan_ll);
		TextView zanText = (TextView) zanLayout.findViewById(R.id.hot_more_zan_text);
		TextView addText = (TextView) view.findViewById(R.id.hot_more_add_text);
		TextView warningText = (TextView) view.findViewById(R.id.hot_more_pop_warning);
		ActFlag actFlag = flagMap.get(info.getPost_id());
		if (actFlag != null) {
			if (actFlag.isPraise()) {
				zanText.setText("已赞");
			}
			if (actFlag.isCollect()) {
				addText.setText("已收藏");
			}

			if (actFlag.isReport()) {
				warningText.setText("已举报");
			}
		}
		LinearLayout favoriteLayout = (LinearLayout) view.findViewById(R.id.hot_more_pop_favorite_ll);
		LinearLayout warningLayout = (LinearLayout) view.findViewById(R.id.hot_more_pop_warning_ll);

		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow的触摸屏幕事件
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.hot_more_pop_bg));
		popupWindow.update();
		popupWindow.setTouchInterceptor(new HotMoreTouchInterceptor(this));

		// shown to the left of and above the anchor
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// The popup view has not been laid out yet, so it is measured first to get a usable width.
		// Example: an anchor at x 600, y 900, 48 high, with a popup 300 wide, puts the popup at
		// 300, 852.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - view.getMeasuredWidth(),
				location[1] - v.getHeight());

		// Item listeners are attached after showing, and each click also closes the popup.
		zanLayout.setOnClickListener(new PopupClickListener(position, holder));
		favoriteLayout.setOnClickListener(new PopupClickListener(position, holder));
		warningLayout.setOnClickListener(new PopupClickListener(position, holder));
	}

	// zan、favorite、warning
	private class PopupClickListener implements View.OnClickListener {

		private int position;
		private HotViewHolder holder;

		private PopupClickListener(int position, HotViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View poView) {
			// Dispatches on the clicked item's view id; favorite is sent as action 0 with an empty
			// reason. Whichever item was tapped, the popup is closed afterwards.
			switch (poView.getId()) {
			case R.id.hot_more_pop_zan_ll:
				praise(position, holder);
				break;
			case R.id.hot_more_pop_favorite_ll:
				submitAction(position, 0, "");
				break;
			case R.id.hot_more_pop_warning_ll:
				showReportDialog(position);
				break;
			default:
				break;
			}

			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	/**
	 * Sends a praise toggle: with no flag or an unpraised flag the add URL is used, otherwise the
	 * delete URL. The device udid is sent as both praise_uid and s_udid.
	 */
	private void praise(final int position, final HotViewHolder holder) {
		String postId = hotInfos.get(position).getPost_id();
		String beBpUid = hotInfos.get(position).getUid();

		String uid = AppPreferences.getInstance().getUdid();

		String sId = AppPreferences.getInstance().getSessionId();
		String addr = AppPreferences.getInstance().getAddress();
		String longitude = AppPreferences.getInstance().getLongitude();
		String latitude = AppPreferences.getInstance().getLatitude();
		int praiseKind = 1;

		HttpClient httpClient = new HttpClient();
		RequestParams params = new RequestParams();
		params.addParams("support_id", postId, "be_praised_uid", beBpUid, "praise_uid", uid, "s_id", sId,
				"s_udid", uid, "praise_kind", praiseKind, "addr", addr, "gps_lng", longitude,
				"gps_lat", latitude);

		ActFlag praiseActFlag = flagMap.get(postId);
		String url = null;
		if (praiseActFlag == null || !praiseActFlag.isPraise()) {
			// 点赞
			url = ImageUrlBuilder.buildUrl(context, R.string.bbs_praise_add);
		} else {
			url = ImageUrlBuilder.buildUrl(context, R.string.bbs_praise_del);
		}

		// The current count is read back from the row text after 赞, so "赞12" gives 12, and it goes
		// to the callback along with the flag. Text that is not a number after 赞 throws
		// NumberFormatException.
		String text = holder.praiseText.getText().toString();
		text = text.substring(text.indexOf("赞") + 1);
		final int praiseNum = Integer.parseInt(text);
		httpClient.send(HttpRequest.HttpMethod.POST, url, params,
				new PraiseResponseCallback(this, praiseActFlag, postId, holder, praiseNum, position));
	}

	/**
	 * 添加操作
	 * 
	 * @param action
	 *            0 收藏; 1 举报
	 * @param reason
	 *            举报原因
	 */
	public void submitAction(final int position, final int action, String reason) {
		String postId = hotInfos.get(position).getPost_id();
		String bbsUserId = hotInfos.get(position).getUid();
		String uid = AppPreferences.getInstance().getUdid();

		// A request is sent unless it repeats a done action. Action 0 is skipped once the post is
		// collected, action 1 once it is reported, and any other action is always sent. Example:
		// action 1 on a reported post makes both halves false, so nothing is sent.
		ActFlag actFlag = flagMap.get(postId);
		if ((action == 0 && (actFlag == null || !actFlag.isCollect()))
				|| (action != 0 && (action != 1 || actFlag == null || !actFlag.isReport()))) {

			HttpClient httpClient = new HttpClient();
			RequestParams params = new RequestParams();
			params.addParams("post_id", postId, "uid", uid, "owner_uid", bbsUserId, "action", action,
					"reason", reason, "act_kind", 1);

			// Favorite and report use the same act endpoint. The callback is given the post id and
			// the action.
			String url = ImageUrlBuilder.buildUrl(context, R.string.bbs_act_add);
			httpClient.send(HttpRequest.HttpMethod.POST, url, params,
					new ActResponseCallback(this, postId, action));
		}
	}

	/**
	 * Offers five fixed reasons. The chosen item goes to HotReportReasonListener, which is built
	 * with this adapter, the row position and the reason array.
	 */
	public void showReportDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("举报原因");
		final String[] items = new String[] { "色情", "广告", "诈骗", "侵权", "其他" };

		builder.setItems(items, new HotReportReasonListener(this, position, items));
		builder.create().show();
	}

	/**
	 * Per-row view cache. images holds the three slots of layout 2, and image1 holds the single
	 * image of layout 1.
	 */
	class HotViewHolder {
		public RelativeLayout content0;
		public RelativeLayout content1;
		public RelativeLayout content2;

		public ImageView image1;
		public ImageView[] images = new ImageView[3];

		public ImageView moreIcon;
		public RelativeLayout moreLayout;
		public TextView title0;
		public TextView title1;
		public TextView title2;
		public TextView userName;

		public TextView praiseText;
		public TextView commentText;
		public TextView timeText;
		public ImageView flagIcon;
	}
}
