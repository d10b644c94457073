/*
 * Emoji picker listener that inserts the chosen entry's mood text through the activity's
 * insertText.
 */
package selnotia.lbbs;

import org.json.JSONObject;
import selnotia.widget.EmojiInputLayout;

/**
 * 选中的表情插到底部输入框的光标处。
 */
class EmojiClickListener implements EmojiInputLayout.InputListener {

    final LbbsPostViewActivity activity;

    EmojiClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean onResult(JSONObject ret) {
        // optString with a null fallback passes null to insertText when the result has no mood
        // key.
        activity.insertText(ret.optString("mood", null));
        return true;
    }
}
