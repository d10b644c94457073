/*
 * Builds the posting screen's photo grid from a list of strings. An entry containing a slash is an
 * image path and shows as an 88×88 thumbnail, taken from the activity's bitmap cache or decoded
 * from disk; any other entry shows the add icon. Each cell's overlay follows the activity's upload
 * state: an uploaded path shows the choose button and is recorded in selectedPaths, and a chosen
 * but not yet uploaded path shows a progress bar. The context must be a PostedActivity, because
 * the constructor casts it.
 */
package com.almefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import selnotia.log.BitmapUtil2;

import selnotia.koudaits.R;
import selnotia.log.BitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGridAdapter extends BaseAdapter {
  
  private Context context;
  private List<String> paths;
  private PostedActivity activity;
  private LayoutInflater inflater;

  /**
   * Holds the most recent thumbnail built by getView; each decode replaces it.
   */
  public Bitmap thumbnail;//定义缩略图对象
  
  //选择的图片地址集合
  public Map<String,String> selectedPaths;
  
  public PhotoGridAdapter(Context context, List<String> paths) {
    this.context = context;
    activity = (PostedActivity)context;
    this.paths=paths;
    this.inflater = LayoutInflater.from(context);
    selectedPaths = new HashMap<String,String>();
  }
  
  
  /**
   * Replaces the list and starts a fresh selection map. getView writes into it for uploaded
   * paths.
   */
  public void setPaths(List<String> paths) {
    this.paths = paths;
    selectedPaths = new HashMap<String,String>();
  }
  
  public List<String> getPaths() {
    return this.paths;
  }

  @Override
  public int getCount() {
    // A null path list yields zero cells.
    return getPaths()!=null ? getPaths().size() : 0;
  }

  @Override
  public Object getItem(int position) {
    
    return getPaths().get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    
    View retView = convertView;
    
    if (retView == null) {
      retView = inflater.inflate(R.layout.gridview_item, null);
    }

    ImageView imgView = (ImageView)retView.findViewById(R.id.gridview_imgview);
    // A slash marks a file path; any other entry is treated as the add-photo slot.
    if (paths.get(position).indexOf("/")>=0) {
      Bitmap bitmap = activity.bitmapMap.get(paths.get(position));
      
      if (null==bitmap) {
        // Decodes directly to fit within 88×88, then resizes to exactly 88×88; the intermediate
        // bitmap is recycled only after the resized copy exists.
        Bitmap bp = BitmapUtil.loadBitmap(paths.get(position),88,88, BitmapUtil.ScaleMode.FIT);
        thumbnail = BitmapUtil2.resize(bp, 88, 88);
        if (null!=bp) bp.recycle();//必须执行recycle()方法，这样可以尽快回收native层的内存
        imgView.setImageBitmap(thumbnail);
      } else {
        // A cached bitmap is scaled to 88×88 anew on every call; the cache entry itself is left
        // untouched.
        imgView.setImageBitmap(scaleBitmap(bitmap, 88, 88));
      }
      
    } else {
      Bitmap addBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_ico);
      thumbnail = BitmapUtil2.resize(addBitmap, 88, 88);
      addBitmap.recycle();
      imgView.setImageBitmap(thumbnail);
    }
  
    ImageButton chooseBtn = (ImageButton)retView.findViewById(R.id.gridview_imgbtn);
    // The choose button starts hidden so that a recycled cell never keeps a previous cell's state.
    chooseBtn.setVisibility(View.GONE);
    ProgressBar uploading = (ProgressBar)retView.findViewById(R.id.gridview_imgbtn2);
    // Upload status is checked first; imagePathMap only matters for paths not yet in uploadedIds,
    // and then decides between progress bar and no overlay.
    if (activity.uploadedIds.get(paths.get(position))!=null){
      
      selectedPaths.put(paths.get(position), paths.get(position) );
      
      chooseBtn.setVisibility(View.VISIBLE);
      uploading.setVisibility(View.GONE);
    } else {
      if (activity.imagePathMap!=null && activity.imagePathMap.get(paths.get(position))!=null  
          && activity.uploadedIds.get(paths.get(position))==null ){
        uploading.setVisibility(View.VISIBLE);
        chooseBtn.setVisibility(View.GONE);
      } else {
        uploading.setVisibility(View.GONE);
        chooseBtn.setVisibility(View.GONE);
      }
    }

    return retView;
  }
  
  /**
   * Stretches origin to exactly newWidth×newHeight without keeping its aspect ratio; e.g. a 176×88
   * source gets scales 0.5 and 1.0 and comes out 88×88.
   */
  public static Bitmap scaleBitmap(Bitmap origin, double newWidth,double newHeight)  
  {  
     float width = origin.getWidth();  
     float height = origin.getHeight();  
       
     float scaleWidth = (float)newWidth/width;  
     float scaleHeight = (float)newHeight/height;  
     Matrix matrix =new Matrix();  
     matrix.postScale(scaleWidth, scaleHeight);// 使用后乘  
     return Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix,true);  
     
  }  
  
}
