/*
 * Shows a paged list of the user's good friends, fetched from a server endpoint ten rows at a
 * time. loadNextPage posts a request at offset pageIndex * pageSize. parseListResult turns the
 * JSON reply into UserNetFriendItem rows. showListResult then rebuilds the adapter and scrolls to
 * the new page, or shows an error. pageIndex doubles as an end marker, where -2 stops further
 * requests, and resetList followed by loadNextPage restarts from the first page.
 */
package selnotia.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.LoadingStatusLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGoodFriendsActivity extends SelnotiaBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Stores one row's loaded avatar on its item, or clears it when the bitmap is null. It then
	 * posts GoodFriendAvatarPostTask through handler, so the follow-up runs on the thread that
	 * created the activity, whatever thread the loader calls back on. A null item makes it do
	 * nothing.
	 */
	public class GoodFriendAvatarCallback implements ImageCallback {
		final UserGoodFriendsActivity outer = UserGoodFriendsActivity.this;
		UserNetFriendItem user = null;

		public GoodFriendAvatarCallback(UserNetFriendItem user) {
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
				handler.post(new GoodFriendAvatarPostTask(this));
			}
		}

	}

	public static String LOG_TAG = "UserFriendReqList-TAG";

	protected Intent intent = null;

	ListView listView;

	private List<UserNetFriendItem> friends;

	UserNetFriendAdapter adapter;

	Drawable defaultAvatar = null;

	LoadingStatusLayout footerLoading = null;
	View loadingView = null;
	TextView loadText = null;

	View resultView = null;
	TextView retInfo = null;
	View refreshView = null;

	JSONObject listResult = null;

	double latitude = 0;
	double longitude = 0;
	String userId = null;

	boolean requesting = false;
	boolean refreshing = false;
	/**
	 * Zero-based index of the next page to request, or -2 once a short page showed no more rows
	 * exist; resetList puts it back to 0.
	 */
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * Rows held before the current request, captured in loadNextPage. showListResult scrolls to
	 * this index, and parseListResult rolls friends back to it when a page fails to parse.
	 */
	int listCount = 0;

	AvatarLoader imageLoader = null;

	boolean paused = false;

	final Handler handler = new Handler();

	final Runnable listResultTask = new GoodFriendsRefresher(this);

	int scrollPosition = Integer.MAX_VALUE;

	boolean pendingRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_friend_list);

		defaultAvatar = getResources().getDrawable(R.drawable.nm);

		imageLoader = new AvatarLoader(this);

		initViews();
		resetList();

		loadNextPage();

	}

	void initViews() {
		listView = (ListView) findViewById(R.id.list);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// 分页加载
		footerLoading = new LoadingStatusLayout(this);
		// Added as not selectable, so taps on the footer never reach onItemClick; it carries the
		// loading, load-more and error states for later pages.
		listView.addFooterView(footerLoading, null, false);
		footerLoading.setRefreshListener(new GoodFriendsMoreListener(this));

		loadingView = findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);

		resultView = findViewById(R.id.load_result);
		retInfo = (TextView) findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new GoodFriendsRefreshClickListener(this));
	}

	/**
	 * Clears and notifies only when both the list and the adapter exist, so the shown list redraws
	 * empty before the references are dropped; the next request then starts at offset 0.
	 */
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

	/**
	 * Returns early at the end marker or while a request is out. The first page uses the
	 * full-screen loading view and later pages use the footer spinner. Example: pageIndex 2 with
	 * pageSize 10 sends begin 20 and plen 10.
	 */
	final void loadNextPage() {
		if (pageIndex == -2 || requesting) {
			return;
		}
		requesting = true;
		listCount = friends == null ? 0 : friends.size();
		resultView.setVisibility(View.GONE);
		if (listCount == 0) {
			loadingView.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.GONE);
		} else {
			footerLoading.showLoading();
		}
		HttpAsyncClient hac = new HttpAsyncClient(kvStore);
		hac.postByResource(
				R.string.sns_good_friends_url,
				new GoodFriendsResponseListener(this),
				new Object[] { "uid", udid, "begin", pageIndex * pageSize,
						"plen", pageSize });
	}

	void showListResult() {
		try {
			footerLoading.hideStatus();
			// Success builds a new adapter over the whole friends list every time, and shows the
			// load-more footer again unless parsing set the end marker.
			if (listResult != null && listResult.getBoolean("ret")) {
				adapter = new UserNetFriendAdapter(this, friends);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				// Scrolls to the first row of the newly appended page, e.g. row 10 after a second
				// page of 10, or row 0 on a first load.
				int pos = listCount <= 0 ? 0 : listCount;
				if (friends != null && friends.size() > 0) {
					listView.setSelection(pos);
				}
				broadcastPageChange();
				if (pageIndex != -2) {
					footerLoading.showLoadMore();
				}
			} else {
				// With no rows yet, a failure fills the full error view. With rows, a not_have
				// flag only marks the end, and any other failure shows in the footer so the loaded
				// rows stay.
				if (listCount <= 0) {
					String info = listResult != null ? "原因："
							+ listResult.getString("msg") : "";
					retInfo.setText("无法获取朋友列表！" + info);
					resultView.setVisibility(View.VISIBLE);
				} else if (listResult != null && listResult.optBoolean("not_have")) {
					pageIndex = -2;
				} else {
					String info = listResult != null ? "原因："
							+ listResult.getString("msg") : "";
					footerLoading.showError("无法获取朋友列表！" + info);
					resultView.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			Logger.log(LOG_TAG, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
		}

	}

	/**
	 * Each entry in list becomes one appended item. All fields but gf_new use strict getters, so a
	 * missing one throws and the catch drops the whole page. A full page of 10 moves pageIndex
	 * from 0 to 1, while a short page such as 7 rows sets -2. A false ret changes nothing.
	 */
	public void parseListResult() {
		if (listResult != null) {
			try {
				if (listResult.getBoolean("ret")) {
					JSONArray array = listResult.getJSONArray("list");
					if (friends == null) {
						friends = new ArrayList<UserNetFriendItem>();
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						UserNetFriendItem item = new UserNetFriendItem();
						item.lastTime = obj.getLong("time");
						item.uid = obj.getString("uid");
						item.name = obj.getString("name");
						item.defaultAvatar = defaultAvatar;
						item.nick = obj.getString("nick");
						item.txId = obj.getString("tx_id");
						item.desc = obj.getString("desc");
						item.homeAddr = obj.getString("home_addr");
						item.email = obj.getString("email");
						item.phone = obj.getString("phone");
						item.qq = obj.getString("qq");
                        item.shortNum = obj.getString("short_num");
						try {
							item.gfNew = obj.getInt("gf_new");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// A tx_id of "0" requests no avatar. Otherwise the drawable wraps whatever
						// loadAvatar returns now, and GoodFriendAvatarCallback later replaces it
						// with the loaded bitmap.
						item.avatar = item.txId == null || item.txId.equals("0") ? null
								: new ImageDrawable(imageLoader.loadAvatar(item.txId,
										new GoodFriendAvatarCallback(item)));
						friends.add(item);
					}
					if (array.length() < pageSize) {
						pageIndex = -2;
					} else {
						pageIndex += 1;
					}
				}
			} catch (Exception ex) {
				// A parse error clears requesting so a later load can start, and drops the partly
				// read page so the retry of the same offset cannot duplicate rows.
				requesting = false;
				if (friends != null && friends.size() > listCount) {
					friends.subList(listCount, friends.size()).clear();
				}
				Logger.log(LOG_TAG, "" + ex.getMessage());
			}
		}
	}

	JSONObject actionResult = null;

	final Runnable updateTask = new ActionResultTask(this);

	/**
	 * Success restarts the list: resetList clears rows and paging, then loadNextPage asks for
	 * offset 0. Failure shows a toast with the server's msg, or without one when actionResult is
	 * null.
	 */
	void handleActionResult() {
		JSONObject ret = actionResult;
		try {
			if (ret != null && ret.getBoolean("ret")) {
				Toast.makeText(this, "请求处理成功", Toast.LENGTH_LONG).show();
				resetList();
				loadNextPage();
			} else {
				String info = ret != null ? "原因：" + ret.getString("msg") : "";
				Toast.makeText(this, "请求处理失败!" + info, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Logger.log(LOG_TAG, "pos:" + pos);
		// Subtracting the header count turns the list position into an index into friends.
		pos = pos - listView.getHeaderViewsCount();

		UserNetFriendItem fi = friends.get(pos);
		Intent intent = new Intent(this, UserMsgActivity.class);

		intent.putExtra("uid", fi.uid);
		intent.putExtra("name", fi.name);
		intent.putExtra("tx_id", fi.txId);

		startActivity(intent);

	}

}
