/*
 * Flips the posting screen's extra options section. The button's Boolean tag holds the current
 * state: false shows the section with one background, and true hides it with the other.
 */
package com.almefen.ui;

import android.view.View;

import selnotia.koudaits.R;

class PostedHiddenToggleClickListener implements View.OnClickListener {
  PostedHiddenToggleClickListener(PostedActivity activity) { this.activity=activity; }
  final PostedActivity activity;
  
  @Override
  public void onClick(View v) {
    // The tag must already hold a Boolean, because unboxing a null tag throws.
    activity.toggled = (Boolean) activity.toggleButton.getTag();
    if (!activity.toggled) {
      activity.toggleLayout.setVisibility(View.VISIBLE);
      activity.toggleButton.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.posted_kj2));
      
    } else {
      activity.toggleLayout.setVisibility(View.GONE);
      
      activity.toggleButton.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.posted_kj));
    }
    
    // Storing the negation makes the next click take the other branch.
    activity.toggleButton.setTag(!activity.toggled);
  }
  
}
