/*
 * Each tap flips the activity's anonymous flag and swaps nmButton's background to match.
 */
package com.almefen.ui;

import android.view.View;

import selnotia.koudaits.R;

class PostedAnonymousClickListener implements View.OnClickListener {
  PostedAnonymousClickListener(PostedActivity activity) { this.activity=activity; }
  final PostedActivity activity;
  @Override
  public void onClick(View v) {
    if (!activity.anonymous) {
      activity.nmButton.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.p_nm_btn2));
    } else {
      activity.nmButton.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.p_nm_btn1));
    }
    
    // Flipped only after the drawable is chosen, so the test above reads the state from before the
    // tap.
    activity.anonymous = !activity.anonymous;
  }
}
