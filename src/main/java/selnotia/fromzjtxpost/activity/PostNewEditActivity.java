/*
 * Edits an existing post. onCreate reads the post fields and audio reference from the launching
 * intent, fills the subject and content fields, and checks that the stored login phone matches the
 * stored udid. A camera photo is recorded in AppCache.selectedImages, after which refreshImageList
 * rebuilds the grid and uploadNewImages sends every image not yet uploaded. Upload and save
 * responses arrive on HTTP callbacks and are posted to handler, which runs handleUploadResult or
 * handleSaveResult on its thread. submitPost sends the edited text and is guarded by
 * loadingInProgress, which checkTask clears, so a second tap during a save is ignored.
 */
package selnotia.fromzjtxpost.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.MyGridView;
import selnotia.fromzjtxpost.adapter.ImageGridAdapter;
import selnotia.fromzjtxpost.util.RandomUtil;
import selnotia.image.BitmapCache;
import selnotia.koudaits.R;
import selnotia.log.FileHelper;
import selnotia.log.LocalStore;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;
import selnotia.widget.CommEditText;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleSimpleLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 帖子编辑的界面
 **/
public class PostNewEditActivity extends SelnotiaBaseActivity {

	public static String logTag = "LbbsPostEditActivity-TAG";
	public static String jpgSuffix=".jpg";


	static boolean inited = false;
	
	private CommEditText contentEdit;

	MyGridView inviteGrid;
	private ImageGridAdapter imageAdapter;
	/**
	 * Set in initViews and rebuilt by refreshImageList; both leave an empty string as the last
	 * entry, after any image paths.
	 */
	private List<String> imagePaths;
	
	String subject ;
	String content ;
	String kind;
	
	/**
	 * Taken from the post_id extra and sent unchanged as post_id by submitPost.
	 */
	String postId;
	
	TitleSimpleLayout titleLayout;
	
	/**
	 * Name of the temp file handed to the camera; onActivityResult joins it to AppCache.tmpDir to
	 * form the new image's key.
	 */
	String imageName;
	
	/**
	 * Copy target of the image most recently prepared by uploadNewImages; reassigned for each
	 * image.
	 */
	File newFile;

	View view = null;

	EditText subjectEdit = null;

	
	/**
	 * From the uid extra; submitPost sends it as user_id, while uploads and the uid parameter use
	 * the inherited udid instead.
	 */
	String uid = null;

	/**
	 * Audio attachment from the intent, sent with the post as xid and xlen with xkind audio;
	 * audioLen stays 0 when the extra is absent.
	 */
	String audioId = null ;
	long audioLen = 0 ;
	
	LinearLayout loadingLayout = null;
	TextView loadText = null ; 
	View loadResult = null ;
	TextView retInfo = null ;

	
	View refreshView = null ;
	
	LocalStore localStore = null ; 
	
	
	/**
	 * Called by handleUploadResult after every upload; onCreate points it at uploadListener.
	 */
	ImageUploadLayout.ImageUploadCallback uploadCallback = null;
	String postUrl = null;
	HttpAsyncClient uploader = null;
	/**
	 * Parsed body of the latest upload response, or null when it was not JSON; written on the
	 * handler just before handleUploadResult reads it.
	 */
	JSONObject uploadResponse =null;
	/**
	 * Id from the last successful upload; a failed upload leaves the earlier value, which is still
	 * passed to the callback.
	 */
	String imgId = null ;	
	
	/*
	 * 图片上传代码的的部分插入
	 */
	File currentFile  = null;
	/**
	 * Selected-image path of the upload being handled; handleUploadResult stores the returned id
	 * under this key in AppCache.uploadedImageIds.
	 */
	String currentKey = null;
	boolean uploading = false;
	

	
	/**
	 * Posted by the refresh view with a 100 ms delay to send the save again.
	 */
	final Runnable reloadTask = new Runnable(){
		public void run() {
			submitPost();
		}
	};
	
	/**
	 * Only logs the outcome with currentKey and the imgId field; it changes no state.
	 */
	protected ImageUploadLayout.ImageUploadCallback uploadListener = new ImageUploadLayout.ImageUploadCallback(){
		public void onUploadFinished(boolean succ,	String info,String iid) {
			String path = currentKey ;
			Logger.log(logTag, "upload finished ret:"+succ+" imgId:"+imgId+" path"+path);
		}
	};
	
	/**
	 * Uploads every key of AppCache.selectedImages that has no id in AppCache.uploadedImageIds, so
	 * images already uploaded are skipped on later calls, and does nothing when selectedImages is
	 * null. Each file is copied into a new folder on external storage and that copy is sent;
	 * responses return asynchronously and each sets currentKey before its result is handled.
	 */
	public void uploadNewImages()
	{
		//上传图片
		Log.e("------------->", "------------->");
		String tmpDir = FileHelper.getSubPathOf(PostNewEditActivity.this, "img_tmp");

		if (AppCache.selectedImages != null) {

			try {
				File.createTempFile("img_capture", ".jpg",
						new File(tmpDir));
			} catch (IOException e) {
				e.printStackTrace();
			}

			kvStore.getString("ibg_udid");
			Set<String> selectedImagesSet = AppCache.selectedImages.keySet();
			Map<String, String> uploadedImagesMap = AppCache.uploadedImageIds;

			for (String imgName : selectedImagesSet) {
				if (uploadedImagesMap.get(imgName) == null) {

					currentFile = new File(imgName);
					
					String extra = RandomUtil.randomString(10) ;

					String srcPath  = Environment.getExternalStorageDirectory().getPath() +"/ss/149165_user.jpg" ;

					// Folder name is the month_day pattern of the current date plus 10 random
					// characters, so each image normally gets its own folder even though the file
					// name inside is always the same.
					String mPath  = Environment.getExternalStorageDirectory().getPath() + "/"+ (new SimpleDateFormat("MM_dd")).format(new Date()) + extra;

					File sdcardDir = new File(mPath);
					sdcardDir.mkdir();

					newFile = new File(mPath +"/149165_user.jpg");
					
					Log.e("newFileDir目录：", srcPath+"  file:"+newFile.exists());
					// The empty target is created only if absent; copyFile then fills it. A failed
					// copy is logged and this image is not uploaded.
					if (!newFile.exists()){	
						
						//创建文件
						try {
							boolean ret = newFile.createNewFile();
							Logger.log(logTag,"create file:"+newFile.getAbsolutePath()+" ret:"+ret);
							Log.e("tag," , "create file:"+newFile.getAbsolutePath()+" ret:"+ret);
						}catch(Exception e){
							Log.e("tag," , e.getMessage());
							e.printStackTrace();
						}
					}
					try {
						FileHelper.copyFile(currentFile, newFile);
					} catch (IOException e) {
						Log.e("tag," , e.getMessage());
						e.printStackTrace();
						continue;
					}
					Log.e("--------------", newFile.exists()+imgName);
				
					// udid is the value last read by checkLogin; imgName travels with the request
					// and becomes currentKey and currentFile when the response is handled.
					uploadImage("149165_user", newFile, udid,imgName);
				}
			}
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Window features must be requested before setContentView, which is why both calls come
	    // first.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	
		setContentView(R.layout.posted_edit_layout);
		
		AppCache.currentActivity = this ;

		Intent intent = getIntent();
		// Missing extras leave the fields null, and audio_len defaults to 0.
		if (intent != null) {
			postId =  intent.getStringExtra("post_id");
			audioId = intent.getStringExtra("audio_id");
			audioLen  = intent.getLongExtra("audio_len",0);
			uid = intent.getStringExtra("uid");
			subject = intent.getStringExtra("subject");
			content =intent.getStringExtra("content");
			kind = intent.getStringExtra("kind");
		}
		localStore = new LocalStore(this,this
				.getString(R.string.user_new_post_edit_sec));
		uploadCallback = uploadListener;
		// initViews must run before initTitle, which uses the titleLayout it finds; checkLogin
		// then shows the login dialog at once if the user is not logged in.
		initViews();
		initTitle();
		checkLogin();
	}
	
	/**
	 * Binds the views, fills them with the text from the intent, and wires the send button to
	 * submitPost and the refresh view to a delayed retry.
	 */
	void initViews() {

		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);

		subjectEdit = (EditText) findViewById(R.id.posted_subject);
		// A missing subject extra leaves the field empty; content below
		// is set as received.
		subjectEdit.setText(subject);
		
		titleLayout.setButtonsVisible(true, true);
		titleLayout.setOpText("发表" , 18.0F , R.color.post_send);
		titleLayout.setOPListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPost();
			}
		});
		
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);
		loadResult = (View) findViewById(R.id.load_result);
		retInfo = (TextView) findViewById(R.id.ret_info); 

		refreshView = (View) findViewById(R.id.refresh) ;

		
		refreshView.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v) {
				 handler.postDelayed(reloadTask, 100);
			 }
		 });
		
		contentEdit = (CommEditText) findViewById(R.id.posted_content);
		contentEdit.setText(content);
	
		//动态GridView加载部分
		inviteGrid = (MyGridView) findViewById(R.id.invite_gridview);
		//取消GridView的响应状态
		inviteGrid.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		//当没有子控件时
		if(inviteGrid.getChildCount()==0){
			// The grid starts with a single empty entry and no images.
			imagePaths = new ArrayList<String>();
			imagePaths.add("");
			imageAdapter = new ImageGridAdapter(this, this.imagePaths);
			inviteGrid.setAdapter(imageAdapter);

		}
		
		// Every cell, the empty one included, opens the photo chooser.
		inviteGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPhotoChooser();
			}
			
		});
		
	}
	
	/**
	 * Offers camera, gallery or cancel. The camera writes to a new temp file whose name is kept in
	 * imageName for onActivityResult under request code 1; the gallery option replaces
	 * AppCache.selectedImages with an empty map and clears uploadedImageIds before opening
	 * GalleryPhotoActivity, so earlier selections and their ids are dropped.
	 */
	public void showPhotoChooser() {
		final MessageDialog dlgChooser = MessageDialog.create(this);
		dlgChooser.setDialogTitle("图片选择操作")// 对话框标题
		.setDialogMessage("1、点击拍照。\n2、点击相册进行相机图片选择 \n")
		// 对话框消息
		.addOption("拍照", 0x01,
		new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String tmpDir = FileHelper.getSubPathOf(PostNewEditActivity.this, "img_tmp");
				File tmpFile;
				try {
					tmpFile = File.createTempFile("img_capture",
							".jpg", new File(tmpDir));
					// If createTempFile throws, imageName keeps its old value and the camera is
					// not started.
					imageName = tmpFile.getName();
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tmpFile));
					startActivityForResult(intent, 1);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).addOption("相册", 0x02,
				new View.OnClickListener() {
					public void onClick(View v) {
						AppCache.selectedImages = null;
						AppCache.uploadedImageIds.clear();
						
						AppCache.selectedImages = new LinkedHashMap<String, String>();
						
						Intent intent = new Intent();
						intent.setClass(PostNewEditActivity.this,
								GalleryPhotoActivity.class);
						
						startActivity(intent);
					}
				}).addOption("取消", 0x04, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgChooser.dismiss();
			}
		});
		dlgChooser.show();
	}
	
	/**
	 * Only a successful camera result with request code 1 is handled; the photo's path is stored
	 * as both key and value, creating the map when it is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);


		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if (AppCache.selectedImages == null) {
					AppCache.selectedImages = new LinkedHashMap<String, String>();

					AppCache.selectedImages.put(AppCache.tmpDir + "/"
							+ imageName, AppCache.tmpDir + "/" + imageName);
				} else {
					AppCache.selectedImages.put(AppCache.tmpDir + "/"
							+ imageName, AppCache.tmpDir + "/" + imageName);
				}
				
				// The grid is rebuilt before the uploads start.
				refreshImageList();
				uploadNewImages();
			}
		}
	}
	
	/**
	 * Rebuilds imagePaths from the values of AppCache.selectedImages in insertion order, then
	 * appends one empty entry. Example: two selected images give three entries with the empty one
	 * last; a null map leaves only the empty entry.
	 */
	public void refreshImageList()
	{
		imagePaths.clear();
		
		Set<Map.Entry<String, String>> set  = null ;
		Map<String , String> thumbMap = AppCache.selectedImages;
		if(thumbMap !=null){
			set = thumbMap.entrySet() ;
			for(Map.Entry<String, String> entry : set){
				imagePaths.add(entry.getValue());
				Log.e("new -------------------", entry.getKey());
			}
		}
		imagePaths.add("");

		imageAdapter.setItems(imagePaths);
		imageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sends imgFile to the image-upload URL with uid and jpg format, using a new HttpAsyncClient
	 * each call. path is captured by the callback and becomes currentKey and currentFile on the
	 * handler right before handleUploadResult, so each result is matched to its own image.
	 */
	public void uploadImage(String name, File imgFile, String uid,final String path) {

		postUrl =new ServicePathManager(this).buildUrl(R.string.comm_up_img_url);
		Log.e("---mPostUrl---->",postUrl);
		uploader = new HttpAsyncClient(kvStore);

		// The file is sent as name + ".jpg". The result is parsed in the response handler and
		// passed to the activity's handler, so handleUploadResult runs on the handler's thread.
		uploader.uploadFile(postUrl, name+jpgSuffix, imgFile,new HttpAsyncClient.HttpResponseHandler() {

					@Override
					public void handleHttpResponse(int resCode,String resp, Throwable e) {

						// A body that is not JSON leaves obj null, which handleUploadResult treats
						// as a failure.
						JSONObject obj = null;
						try {
							obj = new JSONObject(resp);
						} catch (Exception e1) {
							Logger.log(logTag, "upload image failed!" + resp);
						}
						final JSONObject result = obj;
					
						handler.post(new Runnable() {
							@Override
							public void run() {
								uploadResponse = result;
								currentKey = path ;
								currentFile = new File(path);
								handleUploadResult();
							}
						});

					}
				},	
					"uid", uid,
					"img_fmt", "jpg");

	}
	
	/**
	 * Created with the activity on its thread; the HTTP callbacks post their result handling here.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Ends a save: clears loadingInProgress so submitPost accepts a new tap, hides the loading
	 * view, then handles saveResponse.
	 */
	final Runnable checkTask = new Runnable() {
		
		public void run() {
			loadingInProgress = false;
			loadingLayout.setVisibility(View.GONE);
			handleSaveResult();
		}			
	};

	/**
	 * On ret true, records img_id under currentKey in AppCache.uploadedImageIds so uploadNewImages
	 * skips that image, refreshes the grid, copies currentFile (the originally selected file, not
	 * its upload copy) into img_wh32 named by the id plus BitmapCache.FILE_SUFFIX, and reports
	 * success. Otherwise it toasts the server msg if there is a response and reports failure; an
	 * exception from a missing field or the copy is caught and reported as failure.
	 */
	void handleUploadResult() {
		JSONObject obj  = uploadResponse;
		
		try{
			if(obj!= null && obj.getBoolean("ret")){
				imgId = obj.getString("img_id") ;
				Log.e("图片上传成功,图片ID：", imgId);
				AppCache.uploadedImageIds.put(currentKey, imgId);
				imageAdapter.notifyDataSetChanged();
				
				if( currentFile !=null && currentFile.exists()){
					File imgFile = new File(FileHelper.getSubPathOf(PostNewEditActivity.this, "img_wh32")+"/"+imgId+BitmapCache.FILE_SUFFIX);
					FileHelper.copyFile(currentFile, imgFile);
				}
				uploadCallback.onUploadFinished(true, "upload success", imgId);
			}else{
				String info ="" ;
				if(obj!=null) info = "原因："+obj.getString("msg");
				Toast.makeText(this, "图片上传失败！"+info, Toast.LENGTH_SHORT).show();
				uploadCallback.onUploadFinished(false,info, imgId);
			}
		}
		catch(Throwable e){
			Logger.log("Uploading", ""+e.getLocalizedMessage());
			uploadCallback.onUploadFinished(false,e.getLocalizedMessage(), imgId);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Leave dismisses the dialog and finishes the activity; Cancel only closes the dialog.
	 */
	void confirmLeave(){
		new AlertDialog.Builder(this)
		.setTitle("确定离开吗？")
		.setMessage("您编辑有内容，如离开将会丢失您编辑纪录")
		.setPositiveButton("离开", 
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dlg, int arg1) {
					dlg.dismiss();
					finish();
				}	
			}
		)
		.setNeutralButton("取消", null)
		.create().show();
	}
	
	/**
	 * The title bar's back button always goes through confirmLeave.
	 */
	void initTitle(){
		titleLayout.setTitle(PostNewEditActivity.this
				.getString(R.string.lbbs_edit_post));
	
		titleLayout.setRetListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				confirmLeave();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * True from the moment a save is sent until checkTask runs.
	 */
	boolean loadingInProgress = false;
	/**
	 * 发帖
	 */
	void submitPost(){
		
		// When not logged in, checkLogin has already shown its prompt and nothing is sent.
		boolean ss = checkLogin();
		if(!ss) return ;
		
		if(!loadingInProgress){
			loadingInProgress = true;
			
			loadingLayout.setVisibility(View.VISIBLE);
			loadResult.setVisibility(View.GONE);
			
			// subject and content are read from the edit fields. udid was
			// refreshed by checkLogin just above.
			HttpAsyncClient client = new HttpAsyncClient(kvStore);
			// The callback parses the body into saveResponse, or null when it is not JSON, and
			// posts checkTask to the handler to show the outcome.
			client.postByResource(R.string.edit_post_plus_url,new HttpAsyncClient.HttpResponseHandler() {

					@Override
					public void handleHttpResponse(int resCode,String resp, Throwable e) {
						try {
							saveResponse = new JSONObject(resp);
						} catch (Exception e1) {
							saveResponse = null;
						}
						handler.post(checkTask);
					}
				},
				new Object[]{
					"post_id",postId,
					"uid",udid,
					"user_id",uid,
					"subject",subjectEdit.getText().toString(),
					"content",contentEdit.getText().toString(),
					"xid",audioId,
					"xlen",Long.valueOf(audioLen),
					"xkind","audio"
				}
			);
			
		}
	}
	
	/**
	 * Written by the save callback and read by handleSaveResult through checkTask.
	 */
	JSONObject saveResponse = null ; 

	/**
	 * ret true toasts and finishes the activity. Anything else, a null response included, shows
	 * the failure text in retInfo, adding the server msg when present, and makes loadResult
	 * visible; exceptions are only printed.
	 */
	void handleSaveResult(){
		JSONObject json = saveResponse;
		boolean succ = false;
		String info = "";
		
		try{
			if(json!= null) succ = json.getBoolean("ret");
			
			if(succ){
				Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
				
				finish();
			}
			else {
				if( json!= null && json.has("msg")) info = "原因："+json.getString("msg");
				retInfo.setText("保存失败！"+info);
				
				loadResult.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Logged in means the stored login_phone is non-null and equal to the stored ibg_udid. Each
	 * call also refreshes the inherited udid field, which saves and uploads send. When not logged
	 * in, it shows a dialog whose confirm button calls startLoginInterface, and returns false.
	 */
	boolean checkLogin(){
		String loginphone = kvStore.getString("login_phone");
		udid = kvStore.getString("ibg_udid");
		Logger.log(logTag,"udid:" + loginphone +" ibg_udid:" + udid);
		
		if (loginphone != null && loginphone.equals(udid))
			return true;
		
		new AlertDialog.Builder(this)
				.setTitle("请先登录帐号")
				.setMessage( 
						this.getResources().getString(R.string.not_login_info2))
				.setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int arg1) {
                                dlg.dismiss();
								startLoginInterface();
							}
						}).create().show();
			return false ;
	}

}
