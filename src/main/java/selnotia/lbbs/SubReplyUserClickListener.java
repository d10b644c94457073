/*
 * Opens LbbsUserHomeActivity for the author of a nested reply. The uid, name and tx_id extras are
 * taken from the SubReply, and the activity is started from whatever Context was given at
 * construction.
 */
package selnotia.lbbs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 点楼中楼回复的名字：打开回复者的主页。
 */
class SubReplyUserClickListener implements View.OnClickListener {
	final Context context;
	final SubReply subReply;

	SubReplyUserClickListener(Context context, SubReply subReply) {
		this.context = context;
		this.subReply = subReply;
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent(context, LbbsUserHomeActivity.class);
		it.putExtra("uid", subReply.uid);
		it.putExtra("name", subReply.userName);
		it.putExtra("tx_id", subReply.txId);
		context.startActivity(it);
	}
}
