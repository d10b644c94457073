/*
 * Handles taps on the posting screen's photo grid. A tap on the last child opens the photo popup,
 * unless nine images are already chosen. Any other cell, and the last one when nine images are
 * chosen, opens the image pager. The pager receives the tapped path, the encoded chosen paths, the
 * position and the "posted" class name.
 */
package com.almefen.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import selnotia.koudaits.R;

class PostedItemClickListener implements AdapterView.OnItemClickListener {
  PostedItemClickListener(PostedActivity activity) { this.activity=activity; }
  final PostedActivity activity;
  /**
   * The last cell is found by comparing position+1 with the grid's child count; e.g. with three
   * children, position 2 counts as the last.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View v, 
      int position, long id) {
    //判断是否点击了最后一项
    if(activity.inviteGridView.getChildCount()==position+1) {
      if(activity.imagePathMap!=null&&activity.imagePathMap.size()==9) {
        Intent intent = new Intent();
        intent.setClass(activity,ImagePageActivity.class);
        intent.putExtra("path",activity.photoList.get(position));
        intent.putExtra("imagesList", ImageListCodec.encode(activity.imagePathMap));
        intent.putExtra("position", position);
        intent.putExtra("className", "posted");
        activity.startActivity(intent);
      }else {
        // popupWindow is read right after showPhotoPopup, so that call has to leave it set; the
        // popup is shown at the bottom centre of the posted root view.
        activity.showPhotoPopup();
        activity.popupWindow.showAtLocation(
            (View) activity.findViewById(R.id.posted),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);      
      }      
    }else {    
      Intent intent = new Intent();
      intent.setClass(activity,ImagePageActivity.class);
      intent.putExtra("path",activity.photoList.get(position));
      intent.putExtra("imagesList", ImageListCodec.encode(activity.imagePathMap));
      intent.putExtra("position", position);
      intent.putExtra("className", "posted");
      activity.startActivity(intent);
    }
  }
}
