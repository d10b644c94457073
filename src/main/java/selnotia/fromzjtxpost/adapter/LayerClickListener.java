/*
 * Bound to one reply. A click casts the adapter's context to LbbsPostViewActivity and calls
 * replyTo, so the adapter must be created with that activity as its context.
 */
package selnotia.fromzjtxpost.adapter;

import android.view.View;

import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.Reply;

/**
 * 点“N楼”：回复这一楼。
 */
class LayerClickListener implements View.OnClickListener {
	final ReplyAdapter adapter;
	final Reply reply;

	LayerClickListener(ReplyAdapter adapter, Reply reply, ReplyAdapter.ReplyViewHolder holder) {
		this.adapter = adapter;
		this.reply = reply;
	}

	@Override
	public void onClick(View v) {
		((LbbsPostViewActivity) adapter.context).replyTo(reply);
	}
}
