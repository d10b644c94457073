/*
 * Searches other users by keyword, one page of ten at a time, and lets a logged-in user send them
 * friend requests. loadMore posts the search at offset pageIndex * pageSize and is called from
 * onScroll when the last row is in view. parseListResult appends FriendItem rows and rebuilds the
 * adapter, and showListResult scrolls to the new rows or shows an error. Tapping a row first
 * passes checkLogin and then offers a dialog of actions. sendAddRequest posts an add request, and
 * handleAddResult reports the reply.
 */
package selnotia.sns;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.widget.CustomTitleLayout;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListActivity extends SelnotiaBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	public static String LOG_TAG = "UserListActivity-TAG";

	PullToRefreshListView listView = null;
	private List<FriendItem> friends = null;
	UserInfoAdapter adapter = null;
	LinearLayout loadingLayout = null;
	TextView loadText = null;

	View resultView = null;
	TextView retInfo = null;
	View refreshButton = null;

	View refreshListButton = null;

	View headerView = null;

	/**
	 * Next page to request, or -2 once a reply had fewer than pageSize rows; loadMore sends
	 * nothing further at -2.
	 */
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * Row count before the current request. parseListResult trims friends back to it when a page
	 * fails to parse, and showListResult scrolls just past it.
	 */
	int listCount = 0;

	EditText keyInput = null;
	View searchButton = null;
	/**
	 * Sent as the search key. Only setSearchEnabled(true) changes it, so it stays empty after the
	 * initSearch call.
	 */
	String keyword = "";
	boolean hasMore = false;

	Drawable defaultAvatar = null;
	AvatarLoader imageLoader = null;

	String userId = "";

	/**
	 * While true, loadMore reaching the end marker calls onRefreshComplete and then clears the
	 * flag.
	 */
	boolean refreshing = false;

	TitleSimpleLayout titleSimpleLayout = null;
	View.OnClickListener titleClickListener = new TitleClickListener(this);

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Window features have to be requested before setContentView, which is why both calls come
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_list);

		defaultAvatar = getResources().getDrawable(R.drawable.nm);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		imageLoader = new AvatarLoader(this);

		userId = AppPreferences.getInstance().getUdid();
		initTitle();
		initViews();
		initSearch();
		resetList();
	}

	void initTitle() {
		titleSimpleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleSimpleLayout.setOPListener(titleClickListener);
		titleSimpleLayout.setOPDrawable(R.drawable.dgc_title_refresh_selector);
		titleSimpleLayout.setButtonsVisible(true, true);
		titleSimpleLayout.setTitle("添加好友");
	}

	void initViews() {
		CustomTitleLayout titleLayout = (CustomTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText("添加好友");

		listView = (PullToRefreshListView) findViewById(R.id.list);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(new UserListRefreshListener(this));

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);

		resultView = findViewById(R.id.load_result);
		retInfo = (TextView) findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);

		refreshListButton = findViewById(R.id.refresh_list);

		RefreshButtonClickListener rbc = new RefreshButtonClickListener(this);
		// Either refresh view may be missing from the layout, so each is wired only if found; both
		// share one listener.
		if (refreshButton != null) {
			refreshButton.setOnClickListener(rbc);
		}

		if (refreshListButton != null) {
			refreshListButton.setOnClickListener(rbc);
		}

	}

	void initSearch() {
		keyInput = (EditText) findViewById(R.id.key);

		searchButton = findViewById(R.id.search_btn);

		setSearchEnabled(false);

		if (searchButton != null) {
			searchButton.setOnClickListener(new UserSearchClickListener(this));
		}

	}

	/**
	 * Copies the typed text into keyword only when enable is true; false leaves keyword untouched.
	 */
	void setSearchEnabled(boolean enable) {
		if (enable) {
			keyword = keyInput.getText().toString();
		}
	}

	void resetList() {
		if (friends != null && adapter != null) {
			friends.clear();
			adapter.notifyDataSetChanged();
		}
		friends = null;
		adapter = null;

		pageIndex = 0;
		listCount = 0;
	}

	void broadcastPageChange() {
		Intent intent = new Intent(
				"com.selnotia.sns.user_friend.change_page");
		intent.putExtra("op", "status");
		sendBroadcast(intent);
	}

	JSONObject listResult = null;
	boolean requesting = false;

	/**
	 * Appends one FriendItem per entry and sets a fresh adapter over the whole list; an empty
	 * array shows the no-result view instead. A false ret shows the failure text with the server's
	 * msg. Strict getters make a missing name, uid or tx_id throw, and the catch drops the partly
	 * read page back to listCount.
	 */
	void parseListResult() {
		JSONObject ret = listResult;
		try {
			if (ret != null && ret.getBoolean("ret")) {
				JSONArray array = ret.getJSONArray("list");
				if (array == null || array.length() == 0) {
					// 没有搜索结果提示
					resultView.setVisibility(View.VISIBLE);
				} else {
					if (friends == null) {
						friends = new ArrayList<FriendItem>();
					}
					FriendItem fi;
					JSONObject obj;
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						fi = new FriendItem();
						fi.name = obj.getString("name");
						fi.uid = obj.getString("uid");
						fi.txId = obj.getString("tx_id");

						fi.avatar = fi.txId == null || fi.txId.equals("0") ? null
								: new ImageDrawable(imageLoader.loadAvatar(fi.txId,
										new UserAvatarCallback(fi)));
						fi.defaultAvatar = defaultAvatar;

						friends.add(fi);
					}
					adapter = new UserInfoAdapter(this, friends);
					listView.setAdapter(adapter);

					resultView.setVisibility(View.GONE);
				}
				// A full page of 10 advances pageIndex, while fewer rows or no array set -2. For
				// example, a first reply of 4 rows ends paging, so later scrolls send nothing.
				if (array != null && array.length() >= pageSize) {
					pageIndex++;
				} else {
					pageIndex = -2;
				}
			} else {
				String info = ret != null ? "原因:" + ret.getString("msg") : "";
				retInfo.setText("无法获取列表！" + info);
				resultView.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			if (friends != null && friends.size() > listCount) {
				friends.subList(listCount, friends.size()).clear();
			}
			retInfo.setText("无法获取列表！");
			resultView.setVisibility(View.VISIBLE);
			Logger.log(LOG_TAG, "" + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * At the end marker no request is sent and a running pull-to-refresh is ended. Otherwise the
	 * requesting flag keeps one search out at a time and listCount snapshots the current rows. The
	 * offset is pageIndex * pageSize, so page 3 sends begin 30 and len 10.
	 */
	final void loadMore() {
		if (pageIndex == -2) {
			if (refreshing) {
				listView.onRefreshComplete();
			}
			refreshing = false;
		} else {
			if (requesting) {
				return;
			}
			requesting = true;
			listCount = friends == null ? 0 : friends.size();
			loadingLayout.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.GONE);
			HttpAsyncClient hac = new HttpAsyncClient(kvStore);
			hac.postByResource(R.string.sns_search_user_url,
					new UserSearchResponseListener(this), new Object[] { "uid", userId,
							"key", keyword, "begin", pageIndex * pageSize,
							"len", pageSize });
		}
	}

	void showListResult() {
		try {
			if (listResult != null && listResult.getBoolean("ret")) {

				adapter = new UserInfoAdapter(this, friends);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				// List positions run one ahead of friends indexes, as onItemClick's pos - 1 also
				// assumes. A first load selects 1, and after 10 rows the new page starts at 11.
				int pos = listCount <= 0 ? 1 : listCount + 1;
				if (friends != null && friends.size() > 0) {
					listView.setSelection(pos);
				}
				broadcastPageChange();
			} else {
				if (listCount <= 0) {
					String info = listResult != null ? "原因："
							+ listResult.getString("msg") : "";
					retInfo.setText("无法获取列表！" + info);
					resultView.setVisibility(View.VISIBLE);
				} else if (listResult != null && listResult.optBoolean("not_have")) {
					pageIndex = -2;
				}
			}
		} catch (Exception ex) {
			Logger.log(LOG_TAG, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
		}

	}

	/**
	 * Stores the loaded bitmap, or null, as the row's avatar. It then posts UserAvatarPostTask
	 * through handler, so the follow-up runs on the thread that created the activity.
	 */
	public class UserAvatarCallback implements ImageCallback {
		final UserListActivity outer = UserListActivity.this;
		FriendItem user = null;

		public UserAvatarCallback(FriendItem user) {
			this.user = user;
		}

		@Override
		public void onImageLoaded(Bitmap bmp) {
			if (user != null) {
				if (bmp == null) {
					user.avatar = null;
				} else {
					user.avatar = new ImageDrawable(bmp);
				}
				handler.post(new UserAvatarPostTask(this));
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last row, e.g. first 5, visible 6, total 11; a
		// zero total is skipped so an empty list requests nothing. It fires on every such scroll
		// event, so loadMore's requesting check and end marker decide whether a request goes out.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	final Handler handler = new Handler();

	final Runnable refreshTask = new UserListUpdateTask(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos - 1 converts the list position into an index into friends, matching the +1 used in
		// showListResult.
		FriendItem item = friends.get(pos - 1);
		if (checkLogin()) {
			new AlertDialog.Builder(this)
					.setTitle("发送添加“" + item.name + "”为好友的请求")
					.setMessage(
							"您可以添加其为网友、朋友。朋友间可以互相查看对方的名片信息（电话号码、QQ、邮箱等）")
					.setPositiveButton("加为网友",
							new AddAsAcquaintanceListener(this, item))
					.setNeutralButton("加为朋友", new AddAsFriendListener(this, item))
					.setNegativeButton("个人主页", new OpenProfileListener(this, item))
					.create().show();
		}
	}

	/**
	 * Reads login_phone and ibg_udid from kvStore and requires them to be equal. As a side effect
	 * it overwrites udid, which sendAddRequest then sends as uid, so this check must run first. A
	 * failed check shows a login dialog and returns false.
	 */
	boolean checkLogin() {
		String loginPhone = kvStore.getValue("login_phone");
		udid = kvStore.getValue("ibg_udid");

		Logger.log(LOG_TAG, "udid:" + loginPhone + " ibg_udid:" + udid);

		if (loginPhone == null || !loginPhone.equals(udid)) {// 无登录用户或者本机udid有变化，需要重新登录，
			new AlertDialog.Builder(this).setTitle("请先登录帐号")
					.setMessage(getResources().getString(R.string.not_login_info2))
					.setPositiveButton("确定", new LoginDialogListener(this)).create().show();
			return false;
		}
		return true;
	}

	boolean addRequesting = false;
	JSONObject addResult = null;

	/**
	 * Sends nothing unless checkLogin passes and no add request is already out. flag is passed
	 * through unchanged, and the reply goes to AddFriendResponseListener.
	 */
	void sendAddRequest(String toUid, int flag) {
		if (!checkLogin()) {
			return;
		}

		if (addRequesting) {
			return;
		}
		addRequesting = true;
		String url = urlBuilder.buildUrl(R.string.sns_make_friend_url);
		Logger.log(LOG_TAG, "url:" + url);
		HttpAsyncClient hc = new HttpAsyncClient(kvStore);
		hc.post(url, new AddFriendResponseListener(this), new Object[] { "to_uid",
				toUid, "uid", udid, "flag", flag });
	}

	final Runnable addResultTask = new AddResultTask(this);

	/**
	 * Success shows a short toast. On failure, a true have_no_card opens a dialog with a settings
	 * button; otherwise a toast shows the server's msg. A missing or non-boolean have_no_card
	 * counts as false, and a failure without msg is only printed, with no toast.
	 */
	void handleAddResult() {
		JSONObject ret = addResult;
		try {
			if (ret != null && ret.getBoolean("ret")) {
				Toast.makeText(UserListActivity.this, "请求发送成功",
						Toast.LENGTH_SHORT).show();
			} else {
				boolean need_card = false;
				if (ret != null) {
					try {
						need_card = ret.getBoolean("have_no_card");
					} catch (Exception ex) {
						need_card = false;
					}
				}
				if (need_card) {
					new AlertDialog.Builder(this)
							.setTitle(
									getResources().getString(R.string.need_set_card_title))
							.setMessage(
									getResources().getString(
											R.string.need_set_user_card_tips))
							.setPositiveButton("设置", new SetCardListener(this))
							.setNegativeButton("取消", null).create().show();
				} else {
					String info = ret != null ? "原因:" + ret.getString("msg") : "";
					Toast.makeText(UserListActivity.this, "请求发送失败！" + info,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
