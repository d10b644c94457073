/*
 * On click, reloads the emoji title array from resources into the EmojiInputLayout, refreshes its
 * emoji views and opens the panel. The titles are assigned before the refresh.
 */
package selnotia.fromzjtxpost;

import android.content.res.Resources;
import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.EmojiInputLayout;

/*
 * emoji绑定：
 */
class EmojiClickListener implements View.OnClickListener {
    final EmojiInputLayout layout;

    EmojiClickListener(EmojiInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
	    Resources res = layout.context.getResources();
	    layout.emojiTitles = res.getStringArray(R.array.emoji_titles);
	    layout.updateEmojiViews();
	    layout.showEmojiPanel(true);
    }
}
