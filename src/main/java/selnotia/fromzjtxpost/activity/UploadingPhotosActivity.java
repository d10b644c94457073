/*
 * Lets the user pick photos from a paged list and upload them. loadMorePhotos moves up to 10
 * photos at a time from pendingPhotos into shownPhotos, and taps toggle paths in selectedPhotos.
 * The upload button copies each selected file to a new external-storage folder, uploads it, then
 * stores the selection in AppCache.selectedImages and opens the posting screen with the saved
 * title and content. Each upload response is posted to uiHandler, which restores the matching
 * source file before handleUploadResult runs.
 */
package selnotia.fromzjtxpost.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.fromzjtxpost.adapter.DateListAdapter;
import selnotia.fromzjtxpost.util.RandomUtil;
import selnotia.image.BitmapCache;
import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;
import selnotia.log.FileHelper;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;
import selnotia.store.PrefStore;
import selnotia.widget.ImageUploadLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadingPhotosActivity extends Activity{
	static String logTag = "UploadingPhotosActivity2-TAG";
	
	public static String jpgSuffix=".jpg";
	/**
	 * Keys are the file paths of the selected photos, each mapped to itself; the presence of a
	 * key marks that photo as selected.
	 */
	LinkedHashMap<String,String> selectedPhotos ;
	/**
	 * Created in onCreate on the activity's thread; upload callbacks post their result handling
	 * here.
	 */
	Handler uiHandler;
	DateListAdapter photoAdapter;
	ListView uploadList;
	/**
	 * Photos currently in the list; row positions index into it, and loadMorePhotos grows it from
	 * pendingPhotos.
	 */
	List<PhotoInfo> shownPhotos;
	RelativeLayout rootLayout;
	private LinearLayout updateLeftButton;
	TextView updateButton;
	LinearLayout footerLoading;
	/**
	 * Full list that loadMorePhotos pages from, in order.
	 */
	List<PhotoInfo> pendingPhotos;
	
	RelativeLayout moreDataFooter;
	
	/**
	 * Its cacheDirName names the folder that handleUploadResult copies uploaded files into.
	 */
	CutImageLoader fileStore = null;
	HttpAsyncClient uploader = null;
	PrefStore settings = null;
	String postUrl = null;
	

	
	String  uploadKind=null;
	
	
	/*
	 * 图片上传代码的的部分插入
	 */
	File currentFile  = null;
	
	JSONObject uploadResponse =null;
	/**
	 * Set to uploadCallback in initViews; handleUploadResult reports every outcome to it.
	 */
	ImageUploadLayout.ImageUploadCallback uploadListener = null;
	
	String currentName = null;

	String imgId = null ;
	
	
	/*
	 * 
	 *  翻页部分
	 */
	
	private int pageIndex = 0;
	
	int pageCount = 0 ;
	Handler pageHandler = new Handler(){
		public void handleMessage(Message msg){
			
		}
	};
	
	int loadedPages = 0 ;
	
	boolean loading = false;
	
	final Handler handler = new Handler();
	
	final Runnable loadTask = new Runnable(){
		public void run(){
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploading_photos_layout);
		uiHandler = new Handler();
		
		initViews();
			
		Intent intent = getIntent();
		AppCache.postedTitle = intent.getStringExtra("postedTitle");
		AppCache.postedContent = intent.getStringExtra("postedContent");
		
		// Keeps the first instance that sets it as rootActivity; later instances leave it
		// unchanged, and uploadSelected launches the posting screen from that root.
		AppCache.rootActivity = AppCache.rootActivity==null? this : AppCache.rootActivity ;

		new UploadingPhotosLoader(this).start();
	}
	
	/**
	 * Creates the settings store and the uploader shared by all uploads, then wires the back
	 * button, row taps, the paging footer and the upload button.
	 */
	public void initViews() {
	
		settings = new PrefStore(this);
		uploader = new HttpAsyncClient(settings);
		
		updateLeftButton = (LinearLayout) findViewById(R.id.update_left);
		updateLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UploadingPhotosActivity.this, PostedActivity.class);

				intent.putExtra("from","UploadingPhotosActivity" );
				// Clearing postedActivity means a later uploadSelected opens PostedActivity.class
				// unless something sets it again.
				AppCache.postedActivity = null ;
				
				startActivity(intent);				
			}
		});
		
		uploadList = (ListView) findViewById(R.id.upload_list);
		uploadList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Tapping a row toggles the path of the photo it shows; the footer row shows none.
				if(position >= shownPhotos.size())
					return;
				String path = shownPhotos.get(position).path;
				Object selected = selectedPhotos.get(path);
				
				if(selected != null ){
					selectedPhotos.remove(path);
				}else{
					selectedPhotos.put(path,path);
					
				}
				photoAdapter.notifyDataSetChanged();
			}
		});
		
		moreDataFooter = (RelativeLayout) getLayoutInflater().inflate(R.layout.moredata, null);
		footerLoading = (LinearLayout) moreDataFooter.findViewById(R.id.pg_loading);
		footerLoading.setVisibility(View.GONE);
		
		// The footer counts as the last list position, which the scroll check below relies on.
		uploadList.addFooterView(moreDataFooter);
		
		// When scrolling stops with the last position, the footer, visible, its spinner shows and
		// loadTask is posted after one second; stopping anywhere else hides the spinner.
		uploadList.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当不滚动时
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					//判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        footerLoading.setVisibility(View.VISIBLE);
                        
                    	handler.postDelayed(loadTask,1000);

                    } else {
                    	footerLoading.setVisibility(View.GONE);
                    	
                    }
                }  
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
			
		});
		
		// Resolved once and captured for every tap on the upload button.
		final String tmpDir = FileHelper.getSubPathOf(this,"img_tmp");		
		
		updateButton = (TextView) findViewById(R.id.update_btn);
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadSelected(selectedPhotos,tmpDir);
			}
		});
		
		uploadListener = uploadCallback ;  
	}
	
	
	/**
	 * With nothing selected it toasts and clears AppCache.selectedImages. Otherwise each selected
	 * file is copied into its own folder on external storage, named by the month_day pattern plus
	 * 10 random characters with a fixed file name, and uploaded with the stored ibg_udid. In both
	 * cases it then stores selected as AppCache.selectedImages, opens the posting screen from
	 * AppCache.rootActivity with the saved title and content (empty strings when null) and
	 * finishes, without waiting for the uploads.
	 */
	public void uploadSelected(LinkedHashMap<String,String>  selected,String tmpDir){

		if(selected.size()<=0){
			Toast.makeText(this, "请选择图片再上传", Toast.LENGTH_SHORT).show();
			AppCache.selectedImages  = null ;
		}
		else {
			Toast.makeText(this, "上传开始...", Toast.LENGTH_SHORT).show();
			
			AppCache.uploadedImages.clear();
			 try {
				File.createTempFile("img_capture", ".jpg", new File(tmpDir));
			} catch (IOException e) {
				e.printStackTrace();
			}
				
			Set<String> selectedImagesSet = selected.keySet() ;
			for(String imgName : selectedImagesSet){
				
				// Set per photo before uploadImage, which captures it so the response can restore
				// it later.
				currentFile = new File(imgName);
				Log.e("上传文件：", imgName);
				
				String extra = RandomUtil.randomString(10) ;
				String srcPath  = Environment.getExternalStorageDirectory().getPath() +"/ss/149165_user.jpg" ;
				String mPath  = Environment.getExternalStorageDirectory().getPath() + "/"+ (new SimpleDateFormat("MM_dd")).format(new Date()) + extra;
				File sdcardDir = new File(mPath);
				sdcardDir.mkdir();
				
				File newFile = new File(mPath +"/149165_user.jpg");
				Log.e("newFileDir目录：", srcPath+"  file:"+newFile.exists());
				if (!newFile.exists()){	
					//创建文件
					try {
						boolean ret = newFile.createNewFile();
						Logger.log(logTag,"create file:"+newFile.getAbsolutePath()+" ret:"+ret);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				try {
					FileHelper.copyFile(currentFile, newFile);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed copy skips only this photo; the rest are still uploaded.
					continue;
				}
				uploadImage("149165_user", newFile, settings.getValue("ibg_udid"));

			}
		}
		
		AppCache.selectedImages = selected;
		Intent intent = new Intent();
		intent.setClass(AppCache.rootActivity, AppCache.postedActivity==null?PostedActivity.class : AppCache.postedActivity.getClass() );

		intent.putExtra(
				"postedTitle", AppCache.postedTitle==null?"":AppCache.postedTitle);
		intent.putExtra("postedContent", AppCache.postedContent==null ? "":AppCache.postedContent);

		startActivity(intent);
		finish();
	}

	/*
	 *   上传图片代码段
	 */
	public void uploadImage(String name, File imgFile, String uid) {
		
		// srcFile captures currentFile at call time; uploadSelected reassigns currentFile for the
		// next photo, so the callback puts the right source back before handleUploadResult runs.
		postUrl =new ServicePathManager(this).buildUrl(R.string.comm_up_img_url);
		final File srcFile = currentFile;
		Log.e("---mPostUrl---->",postUrl);
		

		uploader.uploadFile(postUrl, name+jpgSuffix, imgFile,new HttpAsyncClient.HttpResponseHandler() {

					@Override
					public void handleHttpResponse(int resCode,
							String resp, Throwable e) {
			
						JSONObject obj = null;
						try {
							// Only a JSON parse error is caught here; obj stays null and the
							// upload counts as failed.
							obj = new JSONObject(resp);
						} catch (JSONException e1) {
							Logger.log(logTag, "upload image failed!" + resp);
							obj = null;
	 					}
						
						final JSONObject result = obj;
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								uploadResponse = result;
								currentFile = srcFile;
								handleUploadResult();
							}			
						});
						
					}
				},					
					"uid", uid,
					"img_fmt", "jpg");

	}
	
	/**
	 * Logs each outcome with currentName; it changes no state.
	 */
	protected ImageUploadLayout.ImageUploadCallback uploadCallback = new ImageUploadLayout.ImageUploadCallback(){
		public void onUploadFinished(boolean succ,	String info,String imgId) {
			String path = currentName ;
			Logger.log(logTag, "upload finished ret:"+succ+" imgId:"+imgId+" path"+path);
		}
	};
	
	/**
	 * On ret true, toasts the img_id, copies the source file into the fileStore cache folder as
	 * the id plus BitmapCache.FILE_SUFFIX, then deletes the source, which is the photo the user
	 * selected and not its upload copy, and reports success. On false or a null response it toasts
	 * the server msg if any and reports failure; an exception, such as from a missing field or the
	 * copy, is reported as failure too.
	 */
	void handleUploadResult(){
		JSONObject obj  = uploadResponse;
		try{
			if(obj!= null && obj.getBoolean("ret")){
		
				imgId = obj.getString("img_id") ;
				Toast.makeText(this, "图片上传成功,图片ID："+imgId, Toast.LENGTH_SHORT).show();
			
				
				if( currentFile !=null && currentFile.exists()){
					
					File   cacheFile = new File (FileHelper.getSubPathOf(UploadingPhotosActivity.this,fileStore.cacheDirName)+"/"+imgId+BitmapCache.FILE_SUFFIX);
					FileHelper.copyFile(currentFile,cacheFile);
					currentFile.delete();
				}
				
				uploadListener.onUploadFinished(true, "upload success", imgId);
				
			}else{
				String info = "";
				// imgId in this report is the one left by an earlier success, or null if none
				// succeeded.
				if (obj!=null) info = "原因："+obj.getString("msg");
				Toast.makeText(this, "图片上传失败！"+info, Toast.LENGTH_SHORT).show();
				
				uploadListener.onUploadFinished(false,info, imgId);

			}
		}
		catch(Throwable e){
			Logger.log("Uploading", ""+e.getLocalizedMessage());

			uploadListener.onUploadFinished(false,e.getLocalizedMessage(), imgId);
			e.printStackTrace();
		}
		
	}
	
	/*
	 *   每次最多从待显示列表中取10张加入显示列表
	 */
	public void loadMorePhotos(){
		// Appends up to 10 photos after the last shown one. Example: with 25 pending and 20 shown,
		// 30 is not below 25, so the else loop adds items 20 to 24; with 5 shown, 15 is below 25
		// and items 5 to 14 are added. When exactly 10 remain, the else branch adds all 10.
		int begin = shownPhotos.size();
		if(begin+10 < pendingPhotos.size() ){
			for(int i = begin;i<(begin+10);i++)
				shownPhotos.add(pendingPhotos.get(i));
		}else{
			for(;begin<pendingPhotos.size();begin++)
				shownPhotos.add(pendingPhotos.get(begin));
		}	
	}
	
	/**
	 * Back finishes the screen; returning false for every key reports no key as handled, and the
	 * superclass handler is never called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
}
