/*
 * On click, loads the emoji titles from resources into the PostedEmojiInputLayout, refreshes its
 * emoji views, then shows the panel.
 */
package selnotia.fromzjtxpost;

import android.view.View;

import selnotia.koudaits.R;

/*
* emoji绑定：
*/
class PostedEmojiClickListener implements View.OnClickListener {
    final PostedEmojiInputLayout layout;

    PostedEmojiClickListener(PostedEmojiInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.emojiTitles = layout.context.getResources().getStringArray(R.array.emoji_titles);
	    layout.updateEmojiViews();
	    layout.showEmojiPanel(true);
    }
}
