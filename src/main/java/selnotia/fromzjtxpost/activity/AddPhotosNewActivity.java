/*
 * Shows the device's photos as date-grouped grids, laid out in batches of up to twenty, and caches
 * a small thumbnail for each photo that has none. onCreate wires the views and listeners, adopts
 * any selection already held in PostSession and starts LoadPhotosThread. loadPhotos lays out the
 * first batch and loadMorePhotos appends later ones. Both share photos, shownPhotos and the
 * current-group fields, so a batch whose first date matches the last group continues that grid.
 * savePhotoThumb writes the thumbnails to external storage and records them in PrefStore;
 * submitSelection and the back key publish or clear the PostSession selection.
 */
package selnotia.fromzjtxpost.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.fromzjtxpost.MyGridView;
import selnotia.fromzjtxpost.MyScrollView;
import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.fromzjtxpost.PostSession;
import selnotia.fromzjtxpost.adapter.PhotoGridAdapter;
import selnotia.fromzjtxpost.util.BitmapUtil;
import selnotia.koudaits.R;
import selnotia.storage.PrefStore;
import selnotia.log.FileHelper;
import selnotia.widget.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class AddPhotosNewActivity extends Activity {
	private MyScrollView scrollView;
	private LinearLayout listContainer;
	private MyGridView gridView;
	private Context context;
	/**
	 * Together with currentDate, dateLabel, gridView, flagButton and adapter, this describes the
	 * most recently added date group. These fields must persist between batches so the next photo
	 * can join that group.
	 */
	private LinearLayout currentItem;
	/**
	 * Full list of candidate photos; shownPhotos holds those already laid out, and its size is
	 * where loadMorePhotos resumes.
	 */
	List<PhotoInfo> photos;
	List<PhotoInfo> shownPhotos;
	private TextView dateLabel;
	/**
	 * Null means no group exists yet, so the first photo laid out always opens a new group.
	 */
	private String currentDate = null;
	private Button flagButton;
	private PrefStore imageDb;
	private PhotoGridAdapter adapter;
	private LinearLayout updateLeft;
    TextView updateButton;
    /**
     * LinkedHashMap keeps the order in which entries were added; its size is the count shown on
     * the done button.
     */
    LinkedHashMap<String, String> selectedPaths;
    String lastPath;
    RelativeLayout loadingView;
    Handler handler = new PhotoLoadHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_photos);
		 context = this;
		// Published in PostSession so other code can reach this screen; onDestroy clears it only
		// while it still points here.
		PostSession.addPhotosActivity = this;
		imageDb = new PrefStore(this);
		loadingView = (RelativeLayout) this.findViewById(R.id.add_loading);
		loadingView.setVisibility(View.VISIBLE);
		listContainer = (LinearLayout) findViewById(R.id.list_grid);
		scrollView = (MyScrollView)this.findViewById(R.id.myscroll);
		scrollView.setOnScrollListener(new PhotoScrollListener(this));
		updateLeft = (LinearLayout)this.findViewById(R.id.update_left);
		updateLeft.setOnClickListener(new LeftButtonClickListener(this));
		// The temporary image directory is handed to the done-button listener.
		final String tmp_dir = FileHelper.getSubPathOf(this, "img_tmp");
		
		updateButton = (TextView)this.findViewById(R.id.update_btn);
		updateButton.setOnClickListener(new DoneClickListener(this, tmp_dir));
		selectedPaths = new LinkedHashMap<String, String>();
		// The map created just above is always empty, so this adopts the session's map whenever
		// one exists. The same object is then shared, and changes through selectedPaths are
		// visible in PostSession.selectedPhotos.
		if((selectedPaths != null && selectedPaths.size()<=0) && PostSession.selectedPhotos != null)
			selectedPaths = PostSession.selectedPhotos;		
		// The label shows the current selection count out of 9, e.g. two adopted entries give
		// "完成(2/9)".
		updateButton.setText("完成("+selectedPaths.size()+"/9)");
		(new LoadPhotosThread(this)).start();
	}
	/**
	 * Does nothing unless the list is null or empty; otherwise it offers a take-photo button and a
	 * cancel button.
	 */
	public void showNoPhotoDialog(List<PhotoInfo> photoInfos) {
		if(photoInfos == null || photoInfos.size() <= 0){
			final MessageDialog dialog = MessageDialog.build(this);
			dialog.withTitle("图片选择操作").withMessage("没有找到相机图片，请选择拍照 \n")
			.addButton("拍照", 1, new TakePhotoClickListener(this))
			.addButton("取消", 4, new CancelClickListener(this, dialog));
			dialog.show();
		}	
	}
	/**
	 * An empty selection clears the session selection and keeps this screen open. Otherwise
	 * pending photos are dropped, the map is published and the screen that opened this one is
	 * refreshed: the edit screen when the "from" extra is "postNewEditActivity", else the posting
	 * screen. Only the posting branch finishes this activity.
	 */
	public void submitSelection(LinkedHashMap<String, String> selectedPaths, String lastPath) {
		if(selectedPaths.size()<=0){
			Toast.makeText(this, "请选择图片再上传", Toast.LENGTH_SHORT).show();
			PostSession.selectedPhotos = null;
		}else{
			PostSession.pendingPhotos.clear();
			PostSession.selectedPhotos = selectedPaths;
			// Comparing from the constant means a missing "from" extra falls into the posting
			// branch.
			if("postNewEditActivity".equals(getIntent().getStringExtra("from"))){
				// PostSession.postEditActivity must already be set by the edit screen, because it
				// is dereferenced without a check.
				PostNewEditActivity r = PostSession.postEditActivity;
				r.refreshPhotos();
				r.updatePhotoCount();
			}
			else{
				PostedNewActivity q = PostSession.postedActivity;
				q.refreshPhotos();
				q.updatePhotoCount();
				this.finish();
			}
		}	}
	/**
	 * Lays out the first batch: the first 20 photos when there are at least 20, otherwise all of
	 * them. Each photo gets a cached thumbnail if needed and is then placed in a date group.
	 */
	public void loadPhotos() {
		Environment.getExternalStorageDirectory().getPath();
		if(photos!=null && photos.size()>0){
			int i;
			if(photos.size()>=20){
				for(i=0;i<20;i++){
					String strDate = formatDate(photos.get(i).time);
					shownPhotos.add(photos.get(i));
					// A thumbnail is rebuilt when PrefStore has no path for this name or when the
					// file under ibg_zjtx with that name is gone.
					String path = imageDb.getThumbPath(photos.get(i).name);
					File imageFile = new File(Environment.getExternalStorageDirectory().getPath()+"/ibg_zjtx/"+photos.get(i).name);
					if(path == null || path.equals("") || !imageFile.exists()){
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// The decoder rounds the sample size down to a power of two, so 10 acts as
						// 8: a 4000x3000 photo decodes at about 500x375 before the resize to
						// 90x90.
						opts.inSampleSize = 10;
						Bitmap bitmap = BitmapFactory.decodeFile(photos.get(i).path, opts);
						if(bitmap != null){
						Bitmap thumb = BitmapUtil.resize(bitmap, 90, 90);
						bitmap.recycle();
						if(bitmap!=null && bitmap.isRecycled()){
							bitmap.recycle();
						}
						savePhotoThumb(photos.get(i).name, photos.get(i).path,thumb);
						if(thumb!=null && thumb.isRecycled()){
							thumb.recycle();
						}
						}
					}			
					
					// There are three cases: no group yet, so open one; same formatted date as the
					// current group, so append to it; a different date, so open a new group. Only
					// consecutive photos merge, so one group per day requires the list to be
					// ordered by time.
					if(currentDate == null){
						GridTag tag = new GridTag();
						List<PhotoInfo> linked = new ArrayList<PhotoInfo>();
						linked.add(photos.get(i));
						currentDate = strDate;
						currentItem = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
						dateLabel = (TextView) currentItem.findViewById(R.id.date);
						dateLabel.setText(currentDate);			
						gridView = (MyGridView)currentItem.findViewById(R.id.grid);
						flagButton = (Button)currentItem.findViewById(R.id.btn_flag);
						 // The flag button's tag is its grid, and the grid's tag is a GridTag
						 // holding its photo list and button, so listeners can move from either
						 // view to the other.
						 flagButton.setTag(gridView); 
						 bindFlagButton(flagButton);
						tag.photos = linked;
						tag.flagButton = flagButton;						
						adapter = new PhotoGridAdapter(this, linked);
						gridView.setTag(tag);
						gridView.setAdapter(adapter);
						setupGrid(gridView);
						listContainer.addView(currentItem);
					}else if(currentDate.equals(strDate)){
						// Appends to the list stored in the grid's tag and hands the same list to
						// the adapter so the grid redraws with the new cell.
						GridTag tag = (GridTag)gridView.getTag();
						List<PhotoInfo> linked = tag.photos;
						linked.add(photos.get(i));
						tag.photos= linked;
						gridView.setTag(tag);
						adapter.setItems(linked);
						adapter.notifyDataSetChanged();
					}else{
						GridTag tag = new GridTag();
						// The outgoing group's adapter is notified once more before adapter is
						// replaced by the new group's adapter.
						adapter.notifyDataSetChanged();
						List<PhotoInfo> linked = new ArrayList<PhotoInfo>();
						linked.add(photos.get(i));
						currentDate = strDate;
						currentItem = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
						dateLabel = (TextView) currentItem.findViewById(R.id.date);
						dateLabel.setText(currentDate);					
						gridView = (MyGridView)currentItem.findViewById(R.id.grid);
						flagButton = (Button)currentItem.findViewById(R.id.btn_flag);
						 flagButton.setTag(gridView); 
						 bindFlagButton(flagButton);
						tag.flagButton = flagButton;
						tag.photos = linked;
						adapter = new PhotoGridAdapter(this, linked);
						gridView.setTag(tag);
						gridView.setAdapter(adapter);
						setupGrid(gridView);
						listContainer.addView(currentItem);
					}
					
				}
			}else{
				// Fewer than 20 photos: the same per-photo steps run over the whole list.
				for(i=0;i<photos.size();i++){
					String strDate = formatDate(photos.get(i).time);
					shownPhotos.add(photos.get(i));
					
					String path = imageDb.getThumbPath(photos.get(i).name);
					File imageFile = new File(Environment.getExternalStorageDirectory().getPath()+"/ibg_zjtx/"+photos.get(i).name);
					if(path == null || path.equals("") || !imageFile.exists()){
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 10;
						Bitmap bitmap = BitmapFactory.decodeFile(photos.get(i).path, opts);
						if(bitmap != null){
						Bitmap thumb = BitmapUtil.resize(bitmap, 90, 90);
						bitmap.recycle();
						if(bitmap!=null && bitmap.isRecycled()){
							bitmap.recycle();
						}
						savePhotoThumb(photos.get(i).name, photos.get(i).path,thumb);
						if(thumb!=null && thumb.isRecycled()){
							thumb.recycle();
						}
						}
					}			
					
					if(currentDate == null){
						GridTag tag = new GridTag();
						List<PhotoInfo> linked = new ArrayList<PhotoInfo>();
						linked.add(photos.get(i));
						currentDate = strDate;
						currentItem = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
						dateLabel = (TextView) currentItem.findViewById(R.id.date);
						dateLabel.setText(currentDate);			
						gridView = (MyGridView)currentItem.findViewById(R.id.grid);
						flagButton = (Button)currentItem.findViewById(R.id.btn_flag);
						 flagButton.setTag(gridView); 
						 bindFlagButton(flagButton);
						tag.photos = linked;
						tag.flagButton = flagButton;						
						adapter = new PhotoGridAdapter(this, linked);
						gridView.setTag(tag);
						gridView.setAdapter(adapter);
						setupGrid(gridView);
						listContainer.addView(currentItem);
					}else if(currentDate.equals(strDate)){
						GridTag tag = (GridTag)gridView.getTag();
						List<PhotoInfo> linked = tag.photos;
						linked.add(photos.get(i));
						tag.photos= linked;
						gridView.setTag(tag);
						adapter.setItems(linked);
						adapter.notifyDataSetChanged();
					}else{
						GridTag tag = new GridTag();
						adapter.notifyDataSetChanged();
						List<PhotoInfo> linked = new ArrayList<PhotoInfo>();
						linked.add(photos.get(i));
						currentDate = strDate;
						currentItem = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
						dateLabel = (TextView) currentItem.findViewById(R.id.date);
						dateLabel.setText(currentDate);					
						gridView = (MyGridView)currentItem.findViewById(R.id.grid);
						flagButton = (Button)currentItem.findViewById(R.id.btn_flag);
						 flagButton.setTag(gridView); 
						 bindFlagButton(flagButton);
						tag.flagButton = flagButton;
						tag.photos = linked;
						adapter = new PhotoGridAdapter(this, linked);
						gridView.setTag(tag);
						gridView.setAdapter(adapter);
						setupGrid(gridView);
						listContainer.addView(currentItem);
					}
					
				}
			}			
		}
	}
	/**
	 * Set from shownPhotos.size() at the start of each loadMorePhotos call.
	 */
	int startIndex = 0;

	public void bindFlagButton(Button btn){
		btn.setOnClickListener(new FlagClickListener(this, btn));
	}
	/**
	 * ColorDrawable(0) is fully transparent, which hides the grid's selection highlight; the click
	 * listener is given this grid.
	 */
	public void setupGrid(MyGridView gridView){
		ColorDrawable dw = new ColorDrawable(0);
		gridView.setSelector(dw);
		gridView.setOnItemClickListener(new GridItemClickListener(this, gridView));
	}
	/**
	 * Resumes at shownPhotos.size(). If more than 20 photos remain it adds the next 20, otherwise
	 * the rest. For 45 photos with 20 shown, 40 < 45 adds indices 20 to 39; the next call starts
	 * at 40, and 60 is not < 45, so it adds 40 to 44. Once all are shown, the tail loop runs zero
	 * times.
	 */
	public void loadMorePhotos() {
		Environment.getExternalStorageDirectory().getPath();
		startIndex = shownPhotos.size();
		if(startIndex+20<photos.size()){
			for(int i=startIndex;i<startIndex+20;i++){
				String strDate = formatDate(photos.get(i).time);
				shownPhotos.add(photos.get(i));
				String path = imageDb.getThumbPath(photos.get(i).name);
				File imageFile = new File(Environment.getExternalStorageDirectory().getPath()+"/ibg_zjtx/"+photos.get(i).name);
				if(path == null || path.equals("") || !imageFile.exists()){
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 10;
					Bitmap bitmap = BitmapFactory.decodeFile(photos.get(i).path, opts);
					if(bitmap != null){
					Bitmap thumb = BitmapUtil.resize(bitmap, 90, 90);
					// The source is recycled only when resize returned a different bitmap, so the
					// thumbnail passed to savePhotoThumb stays usable.
					if(bitmap!=null && !bitmap.isRecycled() && bitmap != thumb){
						bitmap.recycle();
					}
					savePhotoThumb(photos.get(i).name, photos.get(i).path,thumb);
					if(thumb!=null && thumb.isRecycled()){
						thumb.recycle();
					}
					}
				}					
				
				
				if(currentDate == null){
					GridTag tag = new GridTag();
					List<PhotoInfo> linked = new ArrayList<PhotoInfo>();
					linked.add(photos.get(i));
					currentDate = strDate;
					currentItem = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
					dateLabel = (TextView) currentItem.findViewById(R.id.date);
					dateLabel.setText(currentDate);			
					gridView = (MyGridView)currentItem.findViewById(R.id.grid);
					setupGrid(gridView);
					flagButton = (Button)currentItem.findViewById(R.id.btn_flag);
					 flagButton.setTag(gridView); 
					 bindFlagButton(flagButton);
					tag.photos = linked;
					tag.flagButton = flagButton;
					gridView.setTag(tag);
					adapter = new PhotoGridAdapter(this, linked);
					listContainer.addView(currentItem);
				}else if(currentDate.equals(strDate)){
					// Matching date: the photo joins the group left open by the previous batch or
					// by loadPhotos.
					GridTag tag = (GridTag)gridView.getTag();
					List<PhotoInfo> linked = tag.photos;
					linked.add(photos.get(i));
					tag.photos= linked;
					gridView.setTag(tag);
					adapter.setItems(linked);
					adapter.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
					GridTag tag = new GridTag();
					List<PhotoInfo> linked = new ArrayList<PhotoInfo>();
					linked.add(photos.get(i));
					currentDate = strDate;
					currentItem = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
					dateLabel = (TextView) currentItem.findViewById(R.id.date);
					dateLabel.setText(currentDate);					
					gridView = (MyGridView)currentItem.findViewById(R.id.grid);
					setupGrid(gridView);
					flagButton = (Button)currentItem.findViewById(R.id.btn_flag);
					 flagButton.setTag(gridView); 
					 bindFlagButton(flagButton);
					tag.flagButton = flagButton;
					tag.photos = linked;
					adapter = new PhotoGridAdapter(this, linked);
					gridView.setTag(tag);
					gridView.setAdapter(adapter);
					listContainer.addView(currentItem);
				}
				
			}
		}else{
			// Tail batch: identical grouping, except each photo is added to shownPhotos after its
			// thumbnail work instead of before.
			for(int i=startIndex;i<photos.size();i++){
				String strDate = formatDate(photos.get(i).time);
				String path = imageDb.getThumbPath(photos.get(i).name);
				File imageFile = new File(Environment.getExternalStorageDirectory().getPath()+"/ibg_zjtx/"+photos.get(i).name);
				if(path == null || path.equals("") || !imageFile.exists()){
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 10;
					Bitmap bitmap = BitmapFactory.decodeFile(photos.get(i).path, opts);
					if(bitmap != null){
					Bitmap thumb = BitmapUtil.resize(bitmap, 90, 90);
					// Same identity check as above: recycling the source must not recycle the
					// thumbnail being saved.
					if(bitmap != thumb)
						bitmap.recycle();
					savePhotoThumb(photos.get(i).name, photos.get(i).path,thumb);
					}
				}
				shownPhotos.add(photos.get(i));						
				if(currentDate == null){
					GridTag tag = new GridTag();
					List<PhotoInfo> linked = new ArrayList<PhotoInfo>();
					linked.add(photos.get(i));
					currentDate = strDate;
					currentItem = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
					dateLabel = (TextView) currentItem.findViewById(R.id.date);
					dateLabel.setText(currentDate);			
					gridView = (MyGridView)currentItem.findViewById(R.id.grid);
					flagButton = (Button)currentItem.findViewById(R.id.btn_flag);
					 flagButton.setTag(gridView); 
					 bindFlagButton(flagButton);
					tag.photos = linked;
					tag.flagButton = flagButton;
					gridView.setTag(tag);
					adapter = new PhotoGridAdapter(this, linked);
					setupGrid(gridView);
					listContainer.addView(currentItem);
				}else if(currentDate.equals(strDate)){
					GridTag tag = (GridTag)gridView.getTag();
					List<PhotoInfo> linked = tag.photos;
					linked.add(photos.get(i));
					tag.photos= linked;
					gridView.setTag(tag);
					dateLabel.setText(currentDate);
					adapter.setItems(linked);
					adapter.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
					GridTag tag = new GridTag();
					List<PhotoInfo> linked = new ArrayList<PhotoInfo>();
					linked.add(photos.get(i));
					currentDate = strDate;
					currentItem = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
					dateLabel = (TextView) currentItem.findViewById(R.id.date);
					dateLabel.setText(currentDate);					
					gridView = (MyGridView)currentItem.findViewById(R.id.grid);
					flagButton = (Button)currentItem.findViewById(R.id.btn_flag);
					 flagButton.setTag(gridView); 
					 bindFlagButton(flagButton);
					tag.flagButton = flagButton;
					tag.photos = linked;
					adapter = new PhotoGridAdapter(this, linked);
					gridView.setTag(tag);
					gridView.setAdapter(adapter);
					setupGrid(gridView);
					listContainer.addView(currentItem);
				}
			}
		}
		
		
	}
	/**
	 * Writes the bitmap as a PNG named fileName under ibg_zjtx on external storage, then records
	 * the thumbnail in PrefStore. PNG is lossless, so the quality argument of 90 has no effect on
	 * the output.
	 */
	public void savePhotoThumb(String fileName, String srcPath, Bitmap bitmap){
		Log.e("AddPhotosAdapter","保存图片" + bitmap);
		String path = Environment.getExternalStorageDirectory().getPath()+"/ibg_zjtx";
		File paths = new File(path);
		// mkdir creates only the last directory level, which is enough because the external
		// storage root already exists.
		if(!paths.exists()){
			boolean isCreate = paths.mkdir();
			Log.e("创建目录：", "" + isCreate);
		}
		File imageFile = new File(path+"/",fileName);
		FileOutputStream fileOs=null;
		try {
			fileOs = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.PNG,90, fileOs);
			fileOs.flush();
			fileOs.close();
			Log.i("AddPhotosAdapter","已经保存");
			// A record is added only when PrefStore has none, so a rebuilt thumbnail overwrites
			// the file but keeps the existing entry.
			if(imageDb.getThumbPath(fileName) ==null){
			boolean flag = imageDb.addThumb(fileName, srcPath, imageFile.getPath());
			Log.e("成功吗？？？？",flag?"成功":"失败");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing again after the close in the try block has no effect on a FileOutputStream.
			// This close matters only when compress or flush threw first.
			if(fileOs != null){
				try { fileOs.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
	}
	/**
	 * Formats with a new SimpleDateFormat in the default time zone and locale; for example, a
	 * timestamp on 5 March gives "3月5日". The year is omitted, so the same day in different years
	 * yields equal labels.
	 */
	public String formatDate(long time){
        SimpleDateFormat format = new SimpleDateFormat("M月d日");
        Date date = new Date(time);
        String re_time = format.format(date);
        return re_time;
    }
	/**
	 * Stored as a grid's tag: the photos backing that grid and the flag button of the same group.
	 */
	class GridTag{
		public List<PhotoInfo> photos;
		public Button flagButton;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(PostSession.selectedPhotos != null){
				PostSession.selectedPhotos.clear();
				PostSession.selectedPhotos = null;
			}
			if(PostSession.photoPath != null){
				PostSession.photoPath = "";
				PostSession.photoPath = null;
			}
			if(PostSession.photoName != null){
				PostSession.photoName = "";
				PostSession.photoName = null;
			}
			PostSession.checkedPaths.clear();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	

    @Override
    protected void onDestroy() {
        // adapter refers only to the most recently created group's adapter, so its lastBitmap is
        // the one released here.
        if(adapter != null){
        	if(adapter.lastBitmap!=null)
        		adapter.lastBitmap.recycle();
        	adapter.lastBitmap=null;
        }
        // Cleared only if no newer instance has replaced the static reference.
        if(PostSession.addPhotosActivity == this)
        	PostSession.addPhotosActivity = null;
        finish();
        super.onDestroy();
    }

}
