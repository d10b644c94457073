/*
 * Shows the user's channel list as pages of six slots, each page a three-column DragGrid inside a
 * horizontally scrolling layout, with a page strip, a title-bar popup menu and a one-line tips
 * area. Data flows from the flat list items: rebuildPages cuts it into pageItems, and rebuildViews
 * or addMissingViews then build one grid per page over those sublists. collectItems reverses the
 * flow, gathering real entries back into items. Page count, current page, edit mode, menu
 * visibility, item sizes and the grid listeners are shared through LauncherConfig statics. Setup
 * is posted to a Handler from onCreate, and the list reloads from pindaoStore on later resumes and
 * on a refresh broadcast.
 */
package selnotia.pindao;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ljp.laucher.util.DragGrid;
import com.ljp.laucher.util.LauncherConfig;
import com.ljp.laucher.util.ScrollLayout;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.basic.UserHomeActivity;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.NetworkUtil;
import selnotia.widget.CSShareLayout;
import selnotia.widget.PageLinearLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

public class PindaoActivity extends SelnotiaBaseActivity implements PindaoInfoCacher.PindaoItemListener,
		CSShareLayout.PortalInfoProvider {

	ScrollLayout scrollLayout = null;
	DisplayUtil displayUtil = null;
	PageLinearLayout pageLayout = null;
	TextView addButton = null;
	TextView tipsView = null;
	public static String logTag = "PindaoActivity-TAG";
	PopupWindow popupMenu = null;
	PindaoInfoParser helper = null;
	/**
	 * Source of the saved channel list; onResume and the refresh receiver both skip reloading
	 * while this is null.
	 */
	PindaoInfoCacher pindaoStore = null;
	View redTips = null;

	/**
	 * One grid per page, in page order; createPage appends here and rebuildViews starts a new
	 * list.
	 */
	ArrayList<DragGrid> grids = new ArrayList<DragGrid>();
	/**
	 * Per-page slices of items with padding entries; each grid's adapter holds one of these lists,
	 * not a copy.
	 */
	ArrayList<ArrayList<PindaoInfo2>> pageItems = new ArrayList<ArrayList<PindaoInfo2>>();
	ArrayList<PindaoInfo2> items = new ArrayList<PindaoInfo2>();

	/**
	 * Set by createPage to the most recent grid; initViews treats a non-null value as a sign that
	 * pages were built before.
	 */
	private DragGrid curGrid;
	private LinearLayout pageView;
	LinearLayout.LayoutParams gridParams;
	int count = 0;
	int minListSize = 0;

	CutImageLoader cutImageLoader = null;
	int curPage = 2;
	CutImageLoader imageLoader = null;
	TitleLayout titleLayout = null;

	/**
	 * Writes the loaded bitmap into the item's icon, or clears the icon when loading failed; it
	 * does not refresh any adapter itself.
	 */
	class IconLoadCallback implements ImageCallback {

		PindaoInfo2 item = null;

		public IconLoadCallback(PindaoInfo2 item) {
			this.item = item;
		}

		@Override
		public void onImageLoaded(Bitmap bmp) {
			if (this.item != null) {
				if (bmp == null) {
					this.item.icon = null;
				} else {
					this.item.icon = new ImageDrawable(bmp);
				}
			}
		}

	}

	@Override
	public PortalInfo getPortalInfo() {

		// Returns null until initTitle has found the title bar.
		return titleLayout == null ? null : InnerPage.buildItem("频道");
	}

	/**
	 * Built during field initialisation, so these listeners exist before onCreate and keep a
	 * reference to this activity.
	 */
	PindaoInfoCacher.PindaoListListener dataChangeListener = new ListStateListener(this);
	DragGrid.PageListener gridPageListener = new GridPageListenerImpl(this);
	DragGrid.OnItemChangeListener gridItemChangeListener = new PindaoDragListener(
			this);
	/**
	 * Counts onResume calls so the first resume, right after creation, does not reload the list.
	 */
	int resumeCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.pindao_main);
		initTitle();
		registerRefreshReceiver();
		
		// Posting defers the remaining setup until onCreate has returned and the current message
		// is done.
		new Handler().post(new PindaoActivityInitTask(this));

	}

	void initTitle() {

		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("  " + getString(R.string.app_name) + "，"
				+ getString(R.string.app_pdesc));
		titleLayout.setShareListener(this);

		getIntent().getBooleanExtra("user_start", false);
		titleLayout.showButtons(false, false, true);

		titleLayout.setRefreshDrawable(R.drawable.pindao_more_bg_selector);
		// The title bar's refresh button is reused to open and close the popup menu.
		titleLayout.setRefreshListener(new MenuToggleListener(this));
	}

	void initMenu() {

		// The popup is built once and reused by later calls.
		if (popupMenu == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View menuView = inflater
					.inflate(R.layout.pindao_pop_menu, null, false);
			popupMenu = new PopupWindow(menuView, DisplayUtil.dipToPx(this, 130),
					DisplayUtil.dipToPx(this, 190), false);
			popupMenu.setFocusable(false);

			// Parallel to itemIds; the null fourth entry makes that menu item switch to edit mode
			// instead of starting an activity.
			Class<?> cls[] = { UserHomeActivity.class,
					PindaoHuashuoCreatorActivity.class,
					PindaoJiaHuashuoActivity.class, null };
			int itemIds[] = { R.id.label1, R.id.label2, R.id.label3, R.id.label4 };

			View itemViews[] = new View[itemIds.length];

			// The menu layout must contain all four label ids, or setOnClickListener fails on a
			// null view.
			for (int i = 0; i < itemViews.length; i++) {
				itemViews[i] = menuView.findViewById(itemIds[i]);
				itemViews[i].setOnClickListener(new MenuItemClickListener(
						cls[i]));
			}

			menuView.findViewById(R.id.root_view).setOnKeyListener(
					new MenuKeyListener(this));
		}
	}

	void toggleMenu() {

		initMenu();

		// LauncherConfig.menuShowing mirrors the popup's visibility; each show or dismiss path in
		// this class updates it.
		if (!popupMenu.isShowing()) {
			LauncherConfig.menuShowing = true;
			popupMenu.showAsDropDown(titleLayout.getRefreshBtn());
		} else {
			LauncherConfig.menuShowing = false;
			popupMenu.dismiss();
		}
	}

	class MenuItemClickListener implements android.view.View.OnClickListener {

		public MenuItemClickListener(Class<?> cls) {

			this.targetClass = cls;
		}

		Class<?> targetClass = null;

		@Override
		public void onClick(View v) {
			popupMenu.dismiss();
			LauncherConfig.menuShowing = false;
			if (this.targetClass != null) {
				Intent intent = new Intent(PindaoActivity.this, targetClass);
				startActivity(intent);
				return;
			}
			// Entering edit mode refreshes the grids through update(false, false, false) and shows
			// the edit tip, whose listener EditTipsListener handles.
			LauncherConfig.editMode = true;
			PindaoActivity.this.gridItemChangeListener.update(false, false,
					false);

			PindaoActivity.this.showTips(getString(R.string.lbbs_edit_pindao_list));
		}

	}

	/**
	 * Null text is ignored. The click listener is picked by matching the text: the login text only
	 * at the start, the network and recommend texts anywhere, the edit text exactly. Text that
	 * matches none keeps the previous listener.
	 */
	public void showTips(String tips) {
		if (tips == null) {
			return;
		}
		if (this.tipsView == null) {
			this.tipsView = (TextView) findViewById(R.id.pindao_tips);
		}
		this.tipsView.setText(tips);
		this.tipsView.setVisibility(View.VISIBLE);
		this.tipsView.setGravity(Gravity.CENTER);

		if (tips.indexOf("您尚未登录") == 0) {
			this.tipsView.setOnClickListener(new LoginTipsListener(this));
		} else if (tips.indexOf("无法联网") >= 0) {
			this.tipsView.setOnClickListener(new NetworkTipsListener(this));
		} else if (tips.equals(this.getString(R.string.lbbs_edit_pindao_list))) {
			this.tipsView.setOnClickListener(new EditTipsListener(this));
		} else if (tips.indexOf("推荐频道") >= 0) {
			this.tipsView.setOnClickListener(new RecommendTipsListener(this));
		}

		return;
	}

	void hideTips() {
		if (this.tipsView != null) {
			this.tipsView.setVisibility(View.GONE);
		}
	}

	/**
	 * All tips share one view, so a later call overwrites an earlier one: edit mode beats no
	 * network, which beats not logged in. For example, logged out and offline shows the network
	 * tip.
	 */
	void checkState() {

		if (!this.checkLoginState()) {
			this.showTips("您尚未登录，登录后体验所有功能");
		} else {

			this.hideTips();
		}

		if (-1 == NetworkUtil.getNetworkType(this)) {
			this.showTips("无法联网，请设置网络连接");
		}
		if (LauncherConfig.editMode) {
			this.showTips(this.getString(R.string.lbbs_edit_pindao_list));
		}
	}

	// 触摸屏幕的响应事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch that reaches the activity closes the menu, and the event still goes on to the
		// default handling.
		if (popupMenu != null && popupMenu.isShowing()) {

			LauncherConfig.menuShowing = false;
			popupMenu.dismiss();
		}
		return super.onTouchEvent(event);
	}

	public void initViews() {

		displayUtil = new DisplayUtil(this);

		scrollLayout = (ScrollLayout) findViewById(R.id.views);
		Logger.log(
				logTag,
				"lst_views-w:"
						+ scrollLayout.getLayoutParams().width
						+ " h:"
						+ scrollLayout.getLayoutParams().height);

		Logger.log(logTag, "lst_views-w:" + scrollLayout.getWidth() + " h:"
				+ scrollLayout.getHeight());

		addButton = (TextView) findViewById(R.id.add_pd);
		addButton.setOnClickListener(new AddClickListener(this));
		pageLayout = (PageLinearLayout) findViewById(R.id.page_area);

		// The grid listeners are published as LauncherConfig statics after LauncherConfig.init.
		LauncherConfig.init(this);
		LauncherConfig.gridItemChangeListener = gridItemChangeListener;
		LauncherConfig.gridPageListener = gridPageListener;

		gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

        // The same margin in pixels is used on the left, right and top of every page grid.
        int outSpace = this.displayUtil.toPx(getResources().getInteger(R.integer.pindao_left_right_space_dp));
		gridParams.rightMargin = outSpace;
		gridParams.leftMargin = outSpace;
		gridParams.topMargin = outSpace;


		Rect frame = new Rect();
		getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getWindowVisibleDisplayFrame(frame);

        this.displayUtil.toPx(getResources().getInteger(R.integer.pindao_item_margin_dp));
		int scrBottomArea = this.displayUtil.toPx(getResources().getInteger(R.integer.pindao_scroll_area_sub_dp));

		int pageStripHeight = this.displayUtil.toPx(getResources().getInteger(R.integer.pindao_page_height_dp));
		int indicatoreStripHeight = this.displayUtil.toPx(getResources().getInteger(R.integer.huashuo_tabwidget_height));

		int scrViewHeight = LauncherConfig.screenHeight
				- this.displayUtil.toPx(getResources().getInteger(R.integer.comm_title_height))
				- this.displayUtil.toPx(indicatoreStripHeight)
				- outSpace * 2
				- scrBottomArea - pageStripHeight;
		

		// Each cell is a third of the width inside the side margins, and is 34dp taller than it is
		// wide. Example: a 720px screen with a 20px margin gives a width of 680/3 = 226px.
		int scrViewWidth = LauncherConfig.screenWidth - outSpace * 2;
		LauncherConfig.itemHeight = (int) (scrViewWidth / 3.0)
				+ DisplayUtil.dipToPx(this, 34);
		LauncherConfig.itemWidth = (int) (scrViewWidth / 3.0);

		Logger.log(logTag,
				"lst_views: left:" + scrollLayout.getLeft() + " right:"
						+ scrollLayout.getRight());
		Logger.log(logTag, "lst_views: top:" + scrollLayout.getTop()
				+ " bottom:" + scrollLayout.getBottom());
		Logger.log(logTag, "lst_views: w:" + scrollLayout.getMeasuredWidth()
				+ " h:" + scrollLayout.getMeasuredHeight());
		scrollLayout.measure(View.MeasureSpec.EXACTLY,
				View.MeasureSpec.EXACTLY);
		Logger.log(logTag, "lst_views: w:" + scrollLayout.getMeasuredWidth()
				+ " h:" + scrollLayout.getMeasuredHeight());

		Logger.log(logTag, "item-w:" + LauncherConfig.itemWidth + "  h:"
				+ LauncherConfig.itemHeight);
		Logger.log(logTag, "screen-w:" + LauncherConfig.screenWidth + "  h:"
				+ LauncherConfig.screenHeight);
		// Clearing the old pages here stops a second initialisation from stacking new pages on top
		// of the old ones.
		if (curGrid != null) {

			scrollLayout.removeAllViews();
		}

		redTips = findViewById(R.id.red_tips);
		redTips.setOnClickListener(new RedTipsListener(this));
	}

	/**
	 * Updates the first entry with a Huashuo kind whose id matches. sortOrder is always set. A
	 * null title or imgId keeps the old value. Returns false when no entry matches. Example: title
	 * "A" and image "x" with a call of ("A", "y") returns true and reloads the icon.
	 */
	boolean updateItem(String id, int order, String title, String imgId) {

		boolean changed = false;
		for (int i = 0; i < items.size(); i++) {
			PindaoInfo2 item = items.get(i);

			if (PindaoInfoParser.isHuashuoKind(item.kind) && item.id != null
					&& item.id.equals(id)) {

				item.sortOrder = order;

				// A null name or image id on the item always counts as a change.
				changed = (item.title == null || !item.title.equals(title) || item.imgId == null || !item.imgId.equals(imgId));
				
				if (changed) {
					if (title != null) {
						item.title = title;
					}
					if (imgId != null) {
						item.imgId = imgId;

						// Shows whatever the loader returns now. IconLoadCallback swaps in the
						// loaded bitmap later, or null if loading failed.
						item.icon = new ImageDrawable(this.imageLoader.loadImage(
								item.imgId, new IconLoadCallback(item)));
					}
				}

				break;
			}
		}

		return changed;
	}

	/**
	 * Any non-null item refreshes every grid's adapter, so each grid must use a PindaoAdapter; a
	 * null item does nothing.
	 */
	@Override
	public void onItemChanged(PindaoInfo2 item) {

		if (item != null) {
			Logger.log(logTag, "into imageChanged:" + item.title);

			for (int i = 0; i < grids.size(); i++) {

				if (grids.get(i) != null && grids.get(i).getAdapter() != null) {

					PindaoAdapter adapter = (PindaoAdapter) grids.get(
							i).getAdapter();
					adapter.notifyDataSetChanged();
				}
			}
		}

		return;
	}

	/**
	 * Sends the udid that checkLoginState last stored; onResume calls checkState before this, so
	 * the value is current there.
	 */
	void requestNews() {

		HttpRequester requester = new HttpRequester(this);
		requester.setListener(new NewsCallback(this));
		requester.request(R.string.pindao_news_url, "uid", udid);

	}

	/**
	 * Logged in only when the stored login phone equals the stored udid; a missing phone gives
	 * false. This also refreshes the udid field as a side effect.
	 */
	boolean checkLoginState() {

		String phone = kvStore.getValue("login_phone");
		udid = kvStore.getValue("ibg_udid");

		Logger.log(logTag, "udid:" + phone + " ibg_udid:" + udid);
		return phone != null && phone.equals(udid);
	}

	/**
	 * pageCount = ceil((n + 1) / 6), which keeps a slot free for the blank entry after the last
	 * item. Example: n = 8 gives 2 pages. Page 0 holds items 0 to 5, and page 1 holds items 6 and
	 * 7, the blank entry and three "none" fillers.
	 */
	public void rebuildPages() {
		if (this.items == null) {
			this.items = new ArrayList<PindaoInfo2>();
		}
		LauncherConfig.pageCount = (int) Math.ceil((items.size() + 1) / 6.0f);

		this.pageLayout.setPages(LauncherConfig.pageCount, LauncherConfig.currentPage);

		if (pageItems == null) {
			pageItems = new ArrayList<ArrayList<PindaoInfo2>>();
		}

		if (pageItems.size() < LauncherConfig.pageCount) {
			for (int i = pageItems.size(); i < LauncherConfig.pageCount; i++) {
				pageItems.add(i, new ArrayList());
			}
		}

		PindaoInfo2 item = new PindaoInfo2(null, "none");
		for (int i = 0; i < items.size(); i++) {

			if (i % 6 == 0) {
				// A page is emptied when its first slot is reached, so earlier content is
				// replaced, not appended to.
				pageItems.get(i / 6).clear();
			}

			pageItems.get(i / 6).add(items.get(i));
		}

		// This always holds, because n + 1 never exceeds pageCount * 6, and eidx / 6 is always the
		// last page. With no items, page 0 gets the blank entry plus five fillers.
		if (items.size() < LauncherConfig.pageCount * 6) {
			int eidx = items.size();

			if (eidx % 6 == 0) {
				pageItems.get(eidx / 6).clear();
			}

			pageItems.get(eidx / 6).add(new PindaoInfo2());

			for (int i = eidx + 1; i < LauncherConfig.pageCount * 6; i++) {

				// Every filler slot holds the same "none" instance.
				pageItems.get(eidx / 6).add(item);

			}
		}

		// Pages beyond the new count are emptied but stay in the list, so later growth reuses
		// them.
		for (int i = LauncherConfig.pageCount; i < pageItems.size(); i++) {

			if (pageItems.get(i) != null) {
				pageItems.get(i).clear();
			}

		}

	}

	/**
	 * Rebuilds items from the pages in page order, skipping null entries, entries with a null
	 * title and "none" fillers. Changes in order made inside pageItems are therefore carried back
	 * into items, and the pages are then re-padded.
	 */
	public void collectItems() {

		items = new ArrayList<PindaoInfo2>();

		for (int i = 0; i < pageItems.size(); i++) {

			for (int j = 0; j < pageItems.get(i).size(); j++) {
                ArrayList<PindaoInfo2> itemList = pageItems.get(i);

                PindaoInfo2 item = itemList == null ? null :  itemList.get(j);
                if (item == null) {
                    continue;
                }

                if ((item.title == null || !item.title.equals("none")) &&
                        item.title != null) {

					if(item != null && item.title != null){
                        items.add((itemList.get(j)));
                    }
				}
			}
		}

        System.out.println(items.size());
        rebuildPages();
	}

	/**
	 * 重新布局页面
	 */
	public void rebuildViews() {
		Logger.log(logTag, "into removeViews !");

		scrollLayout.clearAnimation();
		scrollLayout.removeAllViews();
		grids = new ArrayList<DragGrid>();
		for (int i = 0; i < LauncherConfig.pageCount; i++) {

			scrollLayout.addView(createPage(i));
		}

		Logger.log(logTag, "lists.size()=" + pageItems.size());
		Logger.log(logTag, "cur-page=" + LauncherConfig.currentPage);
		Logger.log(logTag, "out of  removeViews !");
	}

	/**
	 * 添加新系的view到页面
	 */
	public void addMissingViews() {
		while (LauncherConfig.pageCount > grids.size()) {
			scrollLayout.addView(createPage(grids.size()));
		}
	}

	/**
	 * 统计每个页面的有效元素的数量
	 * 
	 * @param nodes
	 * @return
	 */
	public int countValidItems(ArrayList<PindaoInfo2> nodes) {

		int cnt = 0;
		if (nodes == null || nodes.size() <= 0) {
			return cnt;
		}

		for (int i = 0; i < nodes.size(); i++) {

			if (nodes.get(i) == null || nodes.get(i).title == null || nodes.get(i).kind == null) {
				continue;
			}
			cnt++;
		}
		return cnt;
	}

	/**
	 * 初始化创建每个页面视图
	 * 
	 * @param index
	 * @return
	 */
	public LinearLayout createPage(int index) {

		pageView = new LinearLayout(this);

		curGrid = new DragGrid(this);
		curGrid.setNumColumns(3);
		curGrid.setHorizontalSpacing(0);
		curGrid.setVerticalSpacing(0);
		curGrid.setAdapter(new PindaoAdapter(this, pageItems.get(index),
				helper));

		// The click listener is told which page it serves.
		curGrid.setOnItemClickListener(new PindaoItemClickListener(this, index));
		curGrid.setSelector(R.anim.grid_light);
		curGrid.setPageListener(gridPageListener);
		curGrid.setOnItemChangeListener(gridItemChangeListener);

		grids.add(curGrid);

		pageView.addView(curGrid, gridParams);

		return pageView;
	}

	public void setPage(int pno) {
		pageLayout.setPno(pno);
	}

	/**
	 * Login and network tips are rechecked on every resume, but the list reloads only from the
	 * second resume on, and only when the store reports steady.
	 */
	@Override
	public void onResume() {

		super.onResume();
		checkState();
		this.resumeCount++;

		if (pindaoStore != null) {

			Logger.log(logTag,
					"onResume  pindaoList-isModifyed:"
							+ pindaoStore.isSteady());

			if (this.resumeCount > 1 && pindaoStore.isSteady()) {

				items = pindaoStore.loadPindaoList();
				Logger.log(logTag, "onResume list-size:" + items.size());
				rebuildPages();
				gridItemChangeListener.update(true, true, true);

				pindaoStore.saveUserList();
				requestNews();
			}
		}
	}
	
	

	
	/**
	 * The popup is closed here so it does not stay open while the activity is paused.
	 */
	@Override
	public void onPause() {
		if(this.popupMenu != null){
			LauncherConfig.menuShowing = false;
			popupMenu.dismiss();
		}
		super.onPause();
	}

	/**
	 * 菜单，返回键响应
	 */
	private long lastBackPress = 0;
	/**
	 * When started with user_start, back finishes at once. Otherwise two presses within
	 * back_press_time milliseconds are needed. Example: with a 2000ms limit, a press at 0ms shows
	 * the toast and a press at 1500ms finishes.
	 */
	@Override
	public boolean handleDoubleBackExit(){
		boolean can_exit = true;
		boolean startedByUser = getIntent().getBooleanExtra("user_start", false);
		
		if(startedByUser){
			
			this.finish();
			return can_exit;
		}
		
		long curBackPress = System.currentTimeMillis();
		if(curBackPress - lastBackPress > this.getResources().getInteger(R.integer.back_press_time)) {
			Toast.makeText(this, this.getResources().getString(R.string.back_press_tips), Toast.LENGTH_SHORT).show();
			lastBackPress = curBackPress;
			can_exit = false;
		} else {
			this.finish();
		}
		
		return can_exit;
			
	}

	/**
	 * Back closes the menu first, then in edit mode asks whether to save, and only otherwise goes
	 * through the double-press exit.
	 */
	@Override
	public void onBackPressed() {

		// 说明弹出式菜单正在显示
		if ((popupMenu != null && popupMenu.isShowing())) {
			popupMenu.dismiss();
			LauncherConfig.menuShowing = false;
		} else if (LauncherConfig.editMode) {
			new AlertDialog.Builder(this)
					.setMessage("是否保存您的更改？")
					.setPositiveButton("保存", new SaveDialogListener(this))
					.setNegativeButton("取消", new CancelDialogListener(this))
					.create().show();
		} else {

			if (this.handleDoubleBackExit()) {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Read from resources when the receiver is registered; the receiver compares incoming actions
	 * against it.
	 */
	String refreshAction = null;

	BroadcastReceiver refreshReceiver = new RefreshReceiver();

	void registerRefreshReceiver() {

		refreshAction = getResources().getString(
				R.string.pindao_list_need_refresh);

		registerReceiver(refreshReceiver, new IntentFilter(refreshAction));

	}

	/**
	 * An "op" extra of "back" acts like a back press. Any other broadcast reloads the list the
	 * same way onResume does, but without the steady or resume-count checks.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals(PindaoActivity.this.refreshAction)) {



                String op = intent.getStringExtra("op");
                if(op != null && op.equals("back")){

                    PindaoActivity.this.onBackPressed();
                    return;
                }

				if (pindaoStore != null) {

					items = pindaoStore.loadPindaoList();
					Logger.log(logTag, "onResume list-size:" + items.size());
					rebuildPages();
					if(gridItemChangeListener != null) {
						gridItemChangeListener.update(true, true, true);
					}
					pindaoStore.saveUserList();

					requestNews();
				}

			}

		}
	}

	/**
	 * Pairs with the registration made in onCreate.
	 */
	@Override
	public void onDestroy() {

		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
