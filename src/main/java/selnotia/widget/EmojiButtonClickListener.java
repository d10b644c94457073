/*
 * Emoji button: it toggles the emoji grid, loading the titles and building the adapter the first
 * time it opens.
 */
package selnotia.widget;

import android.view.View;

import selnotia.koudaits.R;

/**
 * 表情按钮：开合表情面板，第一次打开时装入表情。
 */
class EmojiButtonClickListener implements View.OnClickListener {
	final EmojiInputLayout layout;

	EmojiButtonClickListener(EmojiInputLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		boolean show = layout.emojiGrid.getVisibility() != View.VISIBLE;
		// Titles load lazily from R.array.emoji_titles on the first open; later opens reuse them.
		if (show && layout.emojiTitles == null) {
			layout.emojiTitles = layout.context.getResources().getStringArray(R.array.emoji_titles);
			layout.updateEmojiViews();
		}
		// onStart is called only when the panel opens, never when it closes.
		if (show && layout.listener != null)
			layout.listener.onStart();
		layout.showEmojiPanel(show);
	}
}
