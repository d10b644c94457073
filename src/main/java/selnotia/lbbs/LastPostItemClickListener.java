package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点最新互动里的一个帖子：打开帖子详情。
 */
class LastPostItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsLastPostsActivity activity;

	LastPostItemClickListener(LbbsLastPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		pos -= activity.listView.getHeaderViewsCount();
		if (activity.posts == null || pos < 0 || pos >= activity.posts.size())
			return;
		PostItem post = activity.posts.get(pos);
		Intent intent = new Intent(activity, LbbsPostViewActivity.class);
		intent.putExtra("post_id", post.postId);
		intent.putExtra("kind", post.kind);
		intent.putExtra("kind_id", post.kindId);
		intent.putExtra("user_name", post.userName);
		intent.putExtra("uid", post.uid);
		intent.putExtra("subject", post.subject);
		intent.putExtra("simple", post.simple);
		intent.putExtra("label", 0);
		intent.putExtra("create_time", post.createTime);
		intent.putExtra("distance", post.distance);
		intent.putExtra("tx_id", post.txId);
		activity.startActivity(intent);
	}
}
