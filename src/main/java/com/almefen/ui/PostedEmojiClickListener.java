/*
 * Reloads the emoji titles from resources into the layout, refreshes the emoji views from them and
 * then shows the panel. The titles must be set before the refresh uses them.
 */
package com.almefen.ui;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.EmojiInputLayout;

class PostedEmojiClickListener implements View.OnClickListener {
  PostedEmojiClickListener(EmojiInputLayout layout) { this.layout=layout; }
  final EmojiInputLayout layout;

  @Override
  public void onClick(View v) {
    layout.emojiTitles = layout.context.getResources().getStringArray(R.array.emoji_titles);
    layout.updateEmojiViews();
    layout.showEmojiPanel(true);
      
  }
}
