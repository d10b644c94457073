package com.almefen.ui;

import android.view.View;

import selnotia.koudaits.R;

class PostedEmojiClickListener implements View.OnClickListener {
  PostedEmojiClickListener(PostedEmojiInputLayout layout) { this.layout=layout; }
  final PostedEmojiInputLayout layout;

  @Override
  public void onClick(View v) {
    // Titles are reloaded on every click, before the views are built and the panel is shown.
    layout.emojiTitles = layout.context.getResources().getStringArray(R.array.emoji_titles);
    layout.initEmojiViews();
    layout.showEmojiPanel(true);
      
  }
}
