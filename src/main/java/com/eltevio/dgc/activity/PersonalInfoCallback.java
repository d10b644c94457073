/*
 * Fills the profile screen from one JSON reply: the name, the UID line and, when tx_id is not "0",
 * the head image from the cut image URL. The post container is emptied and refilled with one row
 * per plist entry, each opening that post. If no row is added, a placeholder is shown. Errors
 * appear in the name field.
 */
package com.eltevio.dgc.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.koudaits.R;

/**
 * 个人主页的应答：名字、头像放在顶上，帖子逐条列在标签栏下面，点一条打开该帖
 */
class PersonalInfoCallback extends CachedRequest<String> {
	final PersonalPageActivity activity;
	final String userId;

	PersonalInfoCallback(PersonalPageActivity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void onSuccess(HttpResponse2<String> response) {
		TextView name = (TextView) activity.findViewById(R.id.per_name);
		try {
			JSONObject json = new JSONObject(response.body);
			if (!json.optBoolean("ret")) {
				name.setText(json.optString("msg"));
				return;
			}
			name.setText(json.getString("name"));
			((TextView) activity.findViewById(R.id.per_uid)).setText("UID:" + userId);
			// A missing tx_id defaults to "0", so no image is loaded when the key is absent.
			if (!"0".equals(json.optString("tx_id", "0"))) {
				new ImageLoader(activity).display((ImageView) activity.findViewById(R.id.per_head),
						ImageUrlBuilder.buildUrl(activity, R.string.comm_cut_img_url, json.getString("tx_id")));
			}
			LinearLayout posts = (LinearLayout) activity.findViewById(R.id.per_posts);
			// Clearing first stops rows from an earlier reply from piling up.
			posts.removeAllViews();
			JSONArray plist = json.optJSONArray("plist");
			// A missing plist acts like an empty one and leads to the placeholder row.
			for (int i = 0; plist != null && i < plist.length(); i++) {
				TextView row = new TextView(activity);
				row.setPadding(16, 16, 16, 16);
				row.setText(plist.getJSONObject(i).getString("subject"));
				row.setOnClickListener(new PersonalPostClickListener(activity, plist.getJSONObject(i).getString("post_id")));
				posts.addView(row);
			}
			if (posts.getChildCount() == 0) {
				TextView none = new TextView(activity);
				none.setText("还没有发过帖子");
				posts.addView(none);
			}
		} catch (Exception e) {
			// An exception after some rows were added leaves those rows in place and only
			// overwrites the name.
			name.setText("加载失败");
		}
	}

	@Override
	public void onFailure(RequestError error, String msg) {
		((TextView) activity.findViewById(R.id.per_name)).setText("" + msg);
	}
}
