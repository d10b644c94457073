/*
 * Opens LbbsUserHomeActivity for a feed's author, passing uid, userName as name and txId as tx_id.
 * The adapter is used only for its context.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.sns.FeedItem;

/**
 * 点动态的作者名字或头像：打开他的个人主页。
 */
class FeedUserClickListener implements View.OnClickListener {
	final UserNetFriendAdapter adapter;
	final FeedItem item;

	FeedUserClickListener(UserNetFriendAdapter adapter, FeedItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, LbbsUserHomeActivity.class);
		intent.putExtra("uid", item.uid);
		intent.putExtra("name", item.userName);
		intent.putExtra("tx_id", item.txId);
		adapter.context.startActivity(intent);
	}
}
