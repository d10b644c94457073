/*
 * Shares the current post as a plain-text link through the system chooser, titled with the
 * activity's title.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class PostViewShareClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    PostViewShareClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String fmturl = "http://m.postsite.example/post_view.jsp?id=%s&k=%s";
        // Fills the post id and the ibg_kind string into the link: post id 42 gives
        // post_view.jsp?id=42&k= followed by that string.
        fmturl = String.format(fmturl, activity.postInfo.postId, activity.getString(R.string.ibg_kind));

        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, fmturl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, activity.getTitle()));

    }
}
