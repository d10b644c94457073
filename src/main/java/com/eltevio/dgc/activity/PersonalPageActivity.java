/*
 * Shows a user's profile page whose tab bar sticks to the top once the page scrolls past an anchor
 * view. onCreate sets up the views, registers this activity as the scroll listener and requests
 * the profile named by the "user_id" extra, passing the reply and that id to PersonalInfoCallback.
 * onWindowFocusChanged records the anchor's bottom edge once layout has run. onScrollChanged
 * compares each scroll offset with that edge to move the tab bar between the in-page holder and
 * the floating holder.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.eltevio.dgc.widget.JScrollView;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalPageActivity extends Activity implements
		JScrollView.OnScrollListener {
	LinearLayout floatHolder;
	LinearLayout normalHolder;
	private RelativeLayout tabLayout;
	RelativeLayout anchorLayout;
	private JScrollView scrollView;
	private int anchorBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_page);

		initViews();
		loadPerson();
	}

	/** 取 user_id 这个人的名字、头像和最近的帖子 */
	void loadPerson() {
		String userId = getIntent().getStringExtra("user_id");
		RequestParams params = new RequestParams();
		params.addParams("to_uid", userId, "uid", AppPreferences.getInstance().getUdid(), "s_id",
				AppPreferences.getInstance().getSessionId());
		new HttpClient().send(HttpRequest.HttpMethod.POST, ImageUrlBuilder.buildUrl(this, R.string.sns_get_user_info_url),
				params, new PersonalInfoCallback(this, userId));
	}

	private void initViews() {
		tabLayout = (RelativeLayout) findViewById(R.id.per_tab);
		scrollView = (JScrollView) findViewById(R.id.myScrollView);

		floatHolder = (LinearLayout) findViewById(R.id.search01);
		normalHolder = (LinearLayout) findViewById(R.id.search02);
		anchorLayout = (RelativeLayout) findViewById(R.id.rlayout);

		scrollView.setOnScrollListener(this);
		Log.e("myScrollView", "" + scrollView);
		buildItems();
	}

	private void buildItems() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 50; i++) {
			list.add(i);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The value is read on focus because view bounds are not set until layout. Until then
			// anchorBottom stays 0, so any scroll floats the bar.
			anchorBottom = anchorLayout.getBottom();
		}
	}

	// 滚动超过锚点时把标签栏移到悬浮容器中，否则放回原位置
	@Override
	public void onScrollChanged(int scrollY) {
		if (scrollY >= anchorBottom) {
			// Checking the parent first makes repeated scroll events harmless. For example, with
			// anchorBottom 300, scrollY 300 floats the bar and scrollY 299 puts it back.
			if (tabLayout.getParent() != floatHolder) {
				normalHolder.removeView(tabLayout);
				floatHolder.addView(tabLayout);
			}
		} else if (tabLayout.getParent() != normalHolder) {
			floatHolder.removeView(tabLayout);
			normalHolder.addView(tabLayout);
		}
	}
}
