/*
 * Handles taps on the posting screen's photo grid and reacts only to the last cell, the add-photo
 * cell, by building the add-photo popup and showing it at the bottom of the posted view.
 */
package selnotia.fromzjtxpost.activity;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import selnotia.fromzjtxpost.AppCache;
import selnotia.koudaits.R;

/**
 * 图片项点击监听器
 */
class PostedNewItemClickListener implements AdapterView.OnItemClickListener {
    final PostedNewActivity activity;
    PostedNewItemClickListener(PostedNewActivity a){activity=a;}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("点击最后一个", position+1+"");
        // The last cell is found by comparing position+1 with the grid's child count; with 4
        // children only position 3 matches.
        if(activity.imageGrid.getChildCount()==position+1){//如果是最后一个+号图片，则响应
            // No popup appears when exactly 9 photos are cached.
            if (AppCache.selectedPhotos==null || AppCache.selectedPhotos.size()!=9){ //如果不足9张就展示
                activity.showAddPhotoPopup();
                activity.popupWindow.showAtLocation(activity.findViewById(R.id.posted), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }
}
