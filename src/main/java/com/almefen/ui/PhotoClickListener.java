/*
 * Toggles one grid photo in or out of the shared selection when its check button is tapped, with
 * the selection capped at nine paths. It reads the PhotoInfo that the adapter stored as the
 * button's tag and updates the map in AppGlobal.photoState. It then repaints the check icon,
 * refreshes the activity's done label with the new count, and flips the holder's flag so that the
 * next tap reverses the action.
 */
package com.almefen.ui;

import android.view.View;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.fromzjtxpost.PhotoInfo;

class PhotoClickListener implements View.OnClickListener{

	final PhotoGridAdapter2 adapter;
	final PhotoGridAdapter2.PhotoViewHolder holder;
	final AddPhotosActivity activity;
	
	PhotoClickListener(PhotoGridAdapter2 adapter, PhotoGridAdapter2.PhotoViewHolder holder, AddPhotosActivity activity){
		this.adapter = adapter;
		this.holder = holder;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		PhotoInfo info = (PhotoInfo)v.getTag();
		if(!holder.selected){
		    // An add past nine is refused: the toast shows and the method returns before the flag
		    // flips, so the row stays unselected. For example, at 8 a tap adds the ninth photo and
		    // the label reads 完成(9/9), and the next tap on an unselected photo stops here.
		    if(AppGlobal.photoState.selectedPhotos.size() >= 9){
                Toast.makeText(activity, "选择已达到最大数量...", Toast.LENGTH_SHORT).show();
                return;
            }
		    holder.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.photos_right_top2));
		    String url = info.path;
            AppGlobal.photoState.selectedPhotos.put(url, url);
            activity.updateButton.setText("完成("+AppGlobal.photoState.selectedPhotos.size()+"/9)");
		}else{
		    AppGlobal.photoState.selectedPhotos.remove(info.path);
		    holder.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.photos_right_top1));
		    activity.updateButton.setText("完成("+AppGlobal.photoState.selectedPhotos.size()+"/9)");
            
		}
		
		holder.selected = !holder.selected;
	}
	
}
