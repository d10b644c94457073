/*
 * Opens the feed author's home page in LbbsUserHomeActivity, passing the feed's uid, userName and
 * txId as uid, name and tx_id.
 */
package selnotia.sns;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import selnotia.lbbs.LbbsUserHomeActivity;

/**
 * 点名字或头像：打开发动态的用户的主页。
 */
class FeedUserClickListener implements View.OnClickListener {
	final FeedDetailAdapter adapter;
	final FeedItem feed;

	FeedUserClickListener(FeedDetailAdapter adapter, FeedItem feed) {
		this.adapter = adapter;
		this.feed = feed;
	}

	@Override
	public void onClick(View v) {
		// Uses the clicked view's context rather than the adapter's to start the activity.
		Context context = v.getContext();
		Intent intent = new Intent(context, LbbsUserHomeActivity.class);
		intent.putExtra("uid", feed.uid);
		intent.putExtra("name", feed.userName);
		intent.putExtra("tx_id", feed.txId);
		context.startActivity(intent);
	}
}
