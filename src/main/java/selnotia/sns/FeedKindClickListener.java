/*
 * Opens the channel of a feed: LbbsMainCardListActivity is started from the adapter's context with
 * kindId and kind as kind_id and kind. Unlike TabItemClickListener, no label extra is sent.
 */
package selnotia.sns;

import android.content.Intent;
import android.view.View;

import selnotia.lbbs.LbbsMainCardListActivity;

/**
 * 点“#频道#”：打开动态所在的频道。
 */
class FeedKindClickListener implements View.OnClickListener {
	final FeedDetailAdapter adapter;
	final FeedItem feed;

	FeedKindClickListener(FeedDetailAdapter adapter, FeedItem feed) {
		this.adapter = adapter;
		this.feed = feed;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, LbbsMainCardListActivity.class);
		intent.putExtra("kind_id", feed.kindId);
		intent.putExtra("kind", feed.kind);
		adapter.context.startActivity(intent);
	}
}
