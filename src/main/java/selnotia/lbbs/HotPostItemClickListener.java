package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点热门话题里的一个帖子：打开帖子详情。
 */
class HotPostItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsHotPostsActivity activity;

	HotPostItemClickListener(LbbsHotPostsActivity activity) {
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
