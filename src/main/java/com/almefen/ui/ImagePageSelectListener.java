/*
 * Toggles whether the image named by the check button's tag is chosen in the posting screen's
 * shared path map. It swaps the button background to match and then shows the new count out of 9
 * on the gallery text.
 */
package com.almefen.ui;

import android.view.View;

import selnotia.koudaits.R;

class ImagePageSelectListener implements View.OnClickListener {
  ImagePageSelectListener(ImagePageActivity activity) { this.activity=activity; }
  final ImagePageActivity activity;
  @Override
  public void onClick(View v) {
    String tag = (String)activity.checkButton.getTag();
    if (AppGlobal.postedActivity.imagePathMap.get(tag)!=null) {
      AppGlobal.postedActivity.imagePathMap.remove(tag);
      activity.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.photos_right_top1));
    } else {
      // Key and value are both the path, so the map works as a set of chosen paths.
      AppGlobal.postedActivity.imagePathMap.put(tag, tag);
      activity.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.photos_right_top2));
    }
    activity.galleryText.setText("完成("+AppGlobal.postedActivity.imagePathMap.size()+"/9)");
  }
}
