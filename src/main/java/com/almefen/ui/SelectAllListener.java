/*
 * Handles the select-all button of one photo group, switching between selecting and clearing the
 * visible cells of that group's grid. The button's tag holds the MyGridView, and the grid's tag
 * holds the PhotoGroup, whose photo list is paired with the grid children by index. The button's
 * own text decides the direction and is flipped first. Each cell's PhotoViewHolder, stored as its
 * tag by PhotoGridAdapter2, is updated together with the shared selection map and the done label.
 */
package com.almefen.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import selnotia.koudaits.R;
import selnotia.fromzjtxpost.PhotoInfo;

import java.util.List;

/**
 * 
 * 全选
 */
class SelectAllListener implements View.OnClickListener{
	
	final Button selectAllButton;
	final AddPhotosActivity activity;
	
	SelectAllListener(AddPhotosActivity activity, Button selectAllButton){
		this.activity = activity;
		this.selectAllButton = selectAllButton;
	}

	@Override
	public void onClick(View v) {
		MyGridView view = (MyGridView)selectAllButton.getTag();
		AddPhotosActivity.PhotoGroup group = (AddPhotosActivity.PhotoGroup)view.getTag();
		List<PhotoInfo> photos = group.photos;
		// Text equal to 全选 means this tap selects all; any other text means it clears.
		boolean isSelectAll = selectAllButton.getText().toString().equals("全选");
		if(isSelectAll){//执行全选
			selectAllButton.setText("全不选");
			selectAllButton.setTextColor(activity.getResources().getColor(R.drawable.white));
			selectAllButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sure2_ico2));
			// Stops once nine paths are stored. For example, with 6 already selected and five
			// cells, cells 0 to 2 are added and the loop breaks at 9. Putting a path that is
			// already present leaves the count unchanged, so the loop moves past it.
			if(AppGlobal.photoState.selectedPhotos.size() < 9){
				for(int i = 0; i < view.getChildCount(); i++){
					if(AppGlobal.photoState.selectedPhotos.size()>=9){
						break;
					}
					RelativeLayout layout = (RelativeLayout)view.getChildAt(i);
					PhotoGridAdapter2.PhotoViewHolder holder = (PhotoGridAdapter2.PhotoViewHolder)layout.getTag();
					holder.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.photos_right_top2));
					AppGlobal.photoState.selectedPhotos.put(photos.get(i).path, photos.get(i).path);
					holder.selected = true;
					layout.setTag(holder);
					activity.updateButton.setText("完成("+AppGlobal.photoState.selectedPhotos.size()+"/9)");
				}
			}
		}else{//执行全不选
			selectAllButton.setText("全选");
			selectAllButton.setTextColor(activity.getResources().getColor(R.drawable.black));
			selectAllButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sure_ico));
			// Removes only the paths of this grid's children; selections from other groups remain
			// and still count in the label.
			for(int i = 0; i < view.getChildCount(); i++){
				RelativeLayout layout = (RelativeLayout)view.getChildAt(i);
				PhotoGridAdapter2.PhotoViewHolder holder = (PhotoGridAdapter2.PhotoViewHolder)layout.getTag();
				AppGlobal.photoState.selectedPhotos.remove(photos.get(i).path);
				holder.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.photos_right_top1));
				holder.selected = false;
				layout.setTag(holder);
				activity.updateButton.setText("完成("+AppGlobal.photoState.selectedPhotos.size()+"/9)");
			}
		}
	}
}
