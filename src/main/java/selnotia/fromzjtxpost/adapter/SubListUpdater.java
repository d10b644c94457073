/*
 * Runnable bound to one row holder and one reply. When run, it attaches that reply's subAdapter to
 * the row's nested subList.
 */
package selnotia.fromzjtxpost.adapter;

import selnotia.lbbs.Reply;

/**
 * 把一条回复的楼中楼列表接到这一行的内嵌列表上。
 */
class SubListUpdater implements Runnable {
	final ReplyAdapter.ReplyViewHolder holder;
	final Reply reply;

	SubListUpdater(ReplyAdapter adapter, ReplyAdapter.ReplyViewHolder holder, Reply reply) {
		this.holder = holder;
		this.reply = reply;
	}

	@Override
	public void run() {
		holder.subList.setAdapter(reply.subAdapter);
	}
}
