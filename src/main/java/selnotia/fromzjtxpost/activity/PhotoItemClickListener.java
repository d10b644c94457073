/*
 * Toggles one photo's selection in a grid when it is tapped, keeping the activity's selectedPaths
 * map, the cell's check icon and the 完成(n/9) counter in step. The grid's tag supplies the photo
 * list that position indexes into, and each cell's tag holds the view holder whose selected flag
 * records that cell's current state. Selecting stores the path as both key and value; deselecting
 * removes it from the activity map and also from AppCache.selectedPaths.
 */
package selnotia.fromzjtxpost.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.MyGridView;
import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.fromzjtxpost.adapter.PhotoGridAdapter;
import selnotia.koudaits.R;

import java.util.List;

/**
 * 图片项的点击监听器
 *
 */
class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    final AddPhotosNewActivity activity;
    final MyGridView gridView;
    PhotoItemClickListener(AddPhotosNewActivity a,MyGridView g){
        activity=a;
        gridView=g;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddPhotosNewActivity.GridTag tag=(AddPhotosNewActivity.GridTag) gridView.getTag();
        List<PhotoInfo> photos=tag.photos;
        // The holder's selected flag picks the branch, so it must match what the icon shows; it is
        // flipped only at the end, after the limit check may already have returned.
        PhotoGridAdapter.PhotoViewHolder holder=(PhotoGridAdapter.PhotoViewHolder) view.getTag();
        if(!holder.selected){
            int count=activity.selectedPaths.size();
            // At 9, the tap is rejected and state stays unchanged.
            if(count>=9){
                Toast.makeText(activity, "选择已达到最大数量...", Toast.LENGTH_SHORT).show();
                return;
            }
            holder.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.photos_right_top2));
            String path=photos.get(position).path;
            activity.selectedPaths.put(path,path);
            activity.updateButton.setText("完成(" + activity.selectedPaths.size()+"/9)");
        }else{
            activity.selectedPaths.remove(photos.get(position).path);
            AppCache.selectedPaths.remove(photos.get(position).path);
            holder.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.photos_right_top1));
            activity.updateButton.setText("完成(" + activity.selectedPaths.size()+"/9)");
        }
        // When nothing is left selected, the select-all button goes back to its 全选 text, which
        // SelectAllClickListener reads as select mode, so its next tap selects rather than clears.
        if(activity.selectedPaths.size()<=0){
            tag.flagButton.setText("全选");
            tag.flagButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sure_ico));
        }
        holder.selected=!holder.selected;
        view.setTag(holder);
    }
}
