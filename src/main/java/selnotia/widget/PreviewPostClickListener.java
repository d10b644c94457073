/*
 * Opens LbbsPostViewActivity for the post at the position captured when the listener was made,
 * copying its id, author, uid, subject, summary, creation time, distance and tx id into extras.
 */
package selnotia.widget;

import android.content.Intent;
import android.view.View;

import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.PostItem;

/**
 * 点推荐图片：打开这个帖子。
 */
class PreviewPostClickListener implements View.OnClickListener {
	final HuashuoMainImagePreview preview;
	final int position;

	PreviewPostClickListener(HuashuoMainImagePreview preview, int position) {
		this.preview = preview;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The position is fixed at creation, so the posts list must still hold that index when the
		// click happens.
		PostItem post = preview.posts.get(position);
		Intent i = new Intent(preview.context, LbbsPostViewActivity.class);
		i.putExtra("post_id", post.postId);
		i.putExtra("user_name", post.userName);
		i.putExtra("uid", post.uid);
		i.putExtra("subject", post.subject);
		i.putExtra("simple", post.simple);
		i.putExtra("create_time", post.createTime);
		i.putExtra("distance", post.distance);
		i.putExtra("tx_id", post.txId);
		preview.context.startActivity(i);
	}
}
