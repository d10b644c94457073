/*
 * Switches one photo grid between select-all and select-none, using the button's text as the mode.
 * The button's tag holds the grid, the grid's tag holds the photo list, and each child view's tag
 * holds its view holder, so child i is paired with photos.get(i). Both branches update
 * activity.selectedPaths, the check icons and the 完成(n/9) counter.
 */
package selnotia.fromzjtxpost.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import selnotia.fromzjtxpost.MyGridView;
import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.fromzjtxpost.adapter.PhotoGridAdapter;
import selnotia.koudaits.R;

import java.util.List;

/**
 * 选中全部与全部不选
 */
class SelectAllClickListener implements android.view.View.OnClickListener {
    final AddPhotosNewActivity activity;
    final Button button;
    SelectAllClickListener(AddPhotosNewActivity a, Button b){
        activity=a;
        button=b;
    }
    @Override
    public void onClick(View v) {
        //根据Button的tag取得对应的图片列表进行全选与全不选！
        MyGridView gridView=(MyGridView) button.getTag();
        AddPhotosNewActivity.GridTag tag=(AddPhotosNewActivity.GridTag) gridView.getTag();
        List<PhotoInfo> photos=tag.photos;
        // Text 全选 means this tap selects; the text is swapped right after, so taps alternate
        // between the two modes.
        boolean isMark=button.getText().toString().equals("全选");
        if(isMark){
            button.setText("全不选");
            button.setTextColor(activity.getResources().getColor(R.drawable.white));
            button.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sure2_ico2));
            if(activity.selectedPaths.size()<9){
                // Marking stops once the map holds 9 paths: with 6 already selected, only 3 more
                // paths are added. A cell already selected adds nothing, since its path goes in
                // again under the same key. Only the grid's current child views are visited.
                for (int i = 0; i < gridView.getChildCount() && activity.selectedPaths.size() < 9; i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) gridView.getChildAt(i);
                    PhotoGridAdapter.PhotoViewHolder holder=(PhotoGridAdapter.PhotoViewHolder) relativeLayout.getTag();
                    holder.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ico_12));
                    activity.selectedPaths.put(photos.get(i).path, photos.get(i).path);
                    holder.selected=true;
                    relativeLayout.setTag(holder);
                    // The counter is refreshed on each pass, so it ends showing the final map
                    // size.
                    activity.updateButton.setText("完成(" + activity.selectedPaths.size() + "/9)");
                }
            }
        }else{
            button.setText("全选");
            button.setTextColor(activity.getResources().getColor(R.drawable.black));
            button.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sure_ico));
            // Only paths of the current child views are removed, so paths chosen from any other
            // photos stay in selectedPaths.
            for (int i = 0; i < gridView.getChildCount(); i++) {
                RelativeLayout relativeLayout = (RelativeLayout) gridView.getChildAt(i);
                PhotoGridAdapter.PhotoViewHolder holder=(PhotoGridAdapter.PhotoViewHolder) relativeLayout.getTag();
                activity.selectedPaths.remove(photos.get(i).path);
                holder.checkButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ico_11));
                holder.selected=false;
                relativeLayout.setTag(holder);
                activity.updateButton.setText("完成(" + activity.selectedPaths.size() + "/9)");
            }
        }
    }
}
