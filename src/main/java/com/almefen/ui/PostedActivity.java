/*
 * Composes and sends a forum post made of a subject, content, optional photos, a recorded audio
 * clip, an address, a channel and an anonymous flag. onCreate checks the login, builds the views
 * and listeners, and takes the channel either from intent extras or from the cached channel list.
 * Photos from the camera (request 1) or the gallery (request 2) go into imagePathMap.
 * refreshImageGrid then rebuilds the grid and calls uploadImages, which copies each image that
 * still needs uploading to a temporary file and uploads it. submitPost validates the input,
 * appends an [img:id] marker for each photo path found in uploadedIds, and calls sendPost.
 */
package com.almefen.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.UserLoginActivity;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsBaseActivity;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.pindao.PindaoPrefs;
import selnotia.widget.CommEditText;
import selnotia.widget.EmojiInputLayout;
import selnotia.widget.LoadingDialog;
import selnotia.widget.TitleSimpleLayout;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.log.FileHelper;
import selnotia.log.Logger;
import com.net.android.widget.WaitDialog;
import selnotia.log.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONObject;

public class PostedActivity extends LbbsBaseActivity implements PindaoInfoCacher.PindaoItemListener{

	/**
	 * Appended to the upload file name in uploadImages, giving "<udid>_user.jpg".
	 */
	public static String imageSuffix=".jpg";   
	MyGridView inviteGridView;
	PhotoGridAdapter adapter;
	/**
	 * Grid cell paths in display order; an empty string stands for the add-photo cell.
	 */
	List<String> photoList;
    PopupWindow popupWindow;
	private  LinearLayout popupLayout;
	private String uploadUrl;   
	private LinearLayout leftLayout;
	private TextView sendView;
	private EditText subjectEdit;   
	private CommEditText contentEdit;
	 // 上传的Map
	 public LinkedHashMap<String, String> imagePathMap;                                           //key:路径         value:路径
	 Button toggleButton;
	 LinearLayout toggleLayout;
	 private EmojiInputLayout emojiLayout; 
	 RelativeLayout audioPlayArea;
	 private ImageView deleteImage;
	 private ImageButton hbButton;
	 String udid2;    
	 private String audioPath;
	 	    
	ImageButton nmButton;
	
	private PindaoPrefs pindaoLoader;		
	private List<PindaoInfo2> pindaoList;
		  
	 HttpAsyncClient uploader = null; 
    //上传文件后返回的json信息的Map
    public LinkedHashMap<String, String> uploadedIds;                                           //key:路径         value:id
    /**
     * An entry here marks the photo as rotated, so uploadImages uploads this bitmap instead of the
     * original file, even when an id is already stored.
     */
    public LinkedHashMap<String, Bitmap> bitmapMap;                    //KEY:路径    value:bitmap
    
	JSONObject json = null;
	boolean toggled = false;
	
	AudioRecordLayout recordLayout = null;
	long recordTime = 0;//录音的时间值
	
	AudioPlayLayout audioPlayLayout = null;
	
	RelativeLayout locationLayout;
	TextView addressView;  
	
	RelativeLayout pindaoLayout;
	public TextView kindView;//话题名称
	
	String audioId = "0";//录音文件id
	String audioFormat = "wav";//录音文件格式
	long audioLength = 0;//录音时间
	
	LoadingDialog  loadingDialog;
	
	boolean isBusy = false;
	WaitDialog waitDialog = null;    

	public String kindId = null;    
	
	
	boolean anonymous = false;
	
	List<AddressItem> items = new ArrayList<AddressItem>();
	
	TitleSimpleLayout titleLayout=null;
	
	HashMap<String, Integer> idIndexMap = new HashMap<String, Integer>();
	HashMap<String, Integer> idCountMap = new HashMap<String, Integer>();
	
	Handler uiHandler = new PostedHandler(this);
	
	View.OnClickListener cameraClickListener = new PostedCameraClickListener(this);       //相机监听
	View.OnClickListener photoClickListener = new PostedAddPhotosClickListener(this) ;     //相册监听
	View.OnClickListener albumClickListener = new PostedAlbumClickListener(this);        //本地相册选择监听
	
	/**
	 * Default 0.0; loadNearbyPlaces sends these as the search location.
	 */
	double gpsLat=0.0,gpsLng=0.0;
    String cameraFileName;
    String queryText = null;		
	PindaoInfoParser pindaoParser = null;
	

	/**
	 * The order matters: checkLogin sets udid and udid2 before initViews uses udid2 for the
	 * recording name, and the three maps exist before AppGlobal links to them and before any photo
	 * result arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Set before anything else so helpers reached through AppGlobal find this activity even
	    // if login fails below.
	    AppGlobal.postedActivity = this;
			setContentView(R.layout.activity_zbt_posted);
			
			pindaoLoader = new PindaoPrefs(this);
			pindaoLoader.loadSavedTj();

			// If the login check fails, this starts the login screen and calls finish(), but
			// onCreate still runs to the end, because finish() does not stop the current method.
			checkLogin();
			uploader = new HttpAsyncClient(kvStore);	//创建Fetcher对象
			
			imagePathMap = new LinkedHashMap<String, String>();
			uploadedIds = new LinkedHashMap<String, String>();
			bitmapMap = new LinkedHashMap<String, Bitmap>();
			// 选图、看图界面直接改这两张表
			AppGlobal.photoState.selectedPhotos = imagePathMap;
			AppGlobal.photoState.bitmapCache = bitmapMap;
			initViews();
			setListeners();
			
			// With a "pindao" extra, the channel name and id come from the "kind" and "kind_id"
			// extras and no list is loaded; setListeners then leaves the channel row without a
			// click listener.
			if(getIntent().getStringExtra("pindao") != null)//从其他页面跳转
			{
				kindView.setText("" + getIntent().getStringExtra("kind"));
				kindId = getIntent().getStringExtra("kind_id");
				
			}else
			{
				loadPindaoList();
			}
	}

	/**
	 * The user counts as logged in only when a stored "login_phone" equals the stored "ibg_udid".
	 * A missing phone or a mismatch opens UserLoginActivity with the dialog_enter animation,
	 * finishes this activity and returns false.
	 */
	boolean checkLogin(){  

		  boolean ret = false;
		  String loginPhone = kvStore.getValue("login_phone");
	
	            
	      udid = kvStore.getValue("ibg_udid");
	      
	      udid2 = udid;
	
		  if ( loginPhone != null && loginPhone.equals(udid) ) ret = true;
		  else{
				
			  Intent intent = new Intent();     
	          intent.setClass(PostedActivity.this, UserLoginActivity.class);
	          startActivity( intent );      //打开新的activity
	          overridePendingTransition(R.anim.dialog_enter, 0); 
			  finish();      //关闭多余的窗体.
			  
		  }  
		    return ret;
		}
	
	public void initViews(){
		initTitle();
		leftLayout= (LinearLayout) findViewById(R.id.posted_left);
		sendView = (TextView) findViewById(R.id.posted_send);
		subjectEdit = (EditText) findViewById(R.id.posted_subject);
		contentEdit = (CommEditText) findViewById(R.id.posted_content);
		toggleButton = (Button) findViewById(R.id.posted_kj);
		toggleLayout = (LinearLayout) findViewById(R.id.posted_kj_ly);
		emojiLayout =(EmojiInputLayout) findViewById(R.id.posted_bq);
		emojiLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.posted_bq));
		hbButton = (ImageButton) findViewById(R.id.posted_hb);
		recordLayout = (AudioRecordLayout) findViewById(R.id.posted_yy);
		// For example, with udid2 "u1" and recordTime 0 the recording name is "u1_话题语音_1_0.wav".
		recordLayout.setRecordInfo(udid2+"_话题语音_"+1+"_"+recordTime+ ".wav", audioPath, null);   

		audioPlayArea = (RelativeLayout) findViewById(R.id.audio_play_area) ;
		audioPlayArea.setVisibility(View.GONE);//默认是隐藏的
		deleteImage = (ImageView) findViewById(R.id.del);
		audioPlayLayout = (AudioPlayLayout) findViewById(R.id.audio_play);    
		//多图片上传
	
		inviteGridView = (MyGridView) findViewById(R.id.invite_gridview);
		inviteGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// The grid starts with a single empty path, which shows only the add-photo cell.
		if(inviteGridView.getChildCount() == 0)  
		{
			photoList = new ArrayList<String>();
			photoList.add("");
			adapter = new PhotoGridAdapter(PostedActivity.this, photoList);
			inviteGridView.setAdapter(adapter);
			
		}
		locationLayout = (RelativeLayout) findViewById(R.id.posted_loc_add);
		addressView = (TextView) findViewById(R.id.posted_loc_addr);
		
		pindaoLayout = (RelativeLayout) findViewById(R.id.posted_pindao);
		kindView = (TextView) findViewById(R.id.invite_fenx);//频道分类
		nmButton = (ImageButton) findViewById(R.id.invite_nm_btn);	  
		// Runs with the default coordinates, because nothing in this method has set them yet.
		loadNearbyPlaces();
	}
	
	void initTitle(){
		// The 200×200 loading dialog is shown by submitPost while a post is being sent.
		loadingDialog = new LoadingDialog(PostedActivity.this,200, 200, R.layout.loading, R.style.Theme_dialog);
		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("发帖");
		titleLayout.setButtonsVisible(true, true);                                  
		titleLayout.setOPText("发送", 18, R.color.post_send);
		titleLayout.setOPListener(new PostedTitleClickListener(this));
		
	}    
	
	
	
	/**
	 * Baidu place search: up to 20 results from page 0, sorted by distance. The location here is
	 * written as longitude first, then latitude. NearbyPlacesCallback receives the response
	 * together with the URL.
	 */
	private void loadNearbyPlaces() {
		String url="http://api.map.baidu.com/place/v2/search?ak=YOUR_BAIDU_AK&output=json"
				+ "&query=" + queryText 
				+ "&page_size=20"
				+ "&page_num=0"
				+ "&scope=2"
				+ "&location=" +   gpsLng + "," + gpsLat
				+ "&filter=sort_name:distance";
		requestHelper.get(url, new NearbyPlacesCallback(this, url));
		
	}
	
	//加载监听方法
	public void setListeners(){    
		
		leftLayout.setOnClickListener(new PostedBackClickListener(this));    
		sendView.setOnClickListener(new PostedSendClickListener(this));
		// The tag holds the current toggle state so the click listener can read it from the view.
		toggleButton.setTag(toggled);    
		toggleButton.setOnClickListener(new PostedHiddenToggleClickListener(this)); 
		emojiLayout.setListener(new PostedEmojiListener(this));      
		hbButton.setOnClickListener(new PostedHbClickListener(this));
		recordLayout.setListener(new PostedRecordListener(this));
		deleteImage.setOnClickListener(new PostedDeleteClickListener(this));   
			
		inviteGridView.setOnItemClickListener(new PostedItemClickListener(this));                                // 详细设置监听
		locationLayout.setOnClickListener(new PostedAddressClickListener(this));
		
		
		if(getIntent().getStringExtra("pindao") == null)//为空时跳转到选择频道界面   不为空说明是从其他界面跳转过来
		{
			pindaoLayout.setOnClickListener(new PostedPinDaoClickListener(this));
		}

		                                     
		nmButton.setOnClickListener(new PostedAnonymousClickListener(this));//匿名按钮监听
		
	}    
	
	
	//发表
	public void submitPost(){
		// Validation runs in this order: subject, then content, then channel. The subject needs at
		// least 2 characters after trimming, so " a " fails. The content needs at least 10
		// characters, counted untrimmed.
		String post_uid=kvStore.getValue("ibg_udid");//通过键值取出数据库中对应的值
		String subject=subjectEdit.getText().toString();
		String content=contentEdit.getText().toString();	
		if(subject==null || subject.trim().length()<2){
			
			Toast.makeText(this, "标题长度必须大于2(含2)", Toast.LENGTH_SHORT).show();
			
		}else if(content==null ||content.length()<10){
			
			Toast.makeText(this, "内容长度必须大于10(含10)", Toast.LENGTH_SHORT).show();
			
		}else if( kindView == null && !kindView.equals("")){
			
			Toast.makeText(this, "请选择频道", Toast.LENGTH_SHORT).show();
			
		}else{    
			 // Shown before the channel check below, and dismissed again when the "请选择频道再发帖"
			 // toast appears.
			 loadingDialog.show();   //显示等待
			   
			// For photoList ["/a.jpg", "/b.jpg", ""] and uploadedIds {"/a.jpg": "17"}, the content
			// gains "\n[img:17]". A photo with no id yet is left out of the post.
			StringBuffer imgIds = new StringBuffer();     
			for(int i = 0;i < photoList.size() ;i++)//加号项没有id，会被跳过
			{
				Log.e("---ID---", ""+uploadedIds.get(photoList.get(i)));//获取图片id
				
				
				String photoId = uploadedIds.get(photoList.get(i));
				if(photoId != null)
				{
				imgIds.append("\n[img:"+photoId+"]");//图片标记
				}
			}
			content=content+imgIds.toString();
			if(kindId != null && !kindId.trim().equals(""))
			{
				// This is the same map object as bitmapMap, so clearing it drops the rotated
				// bitmaps held here too.
				AppGlobal.photoState.bitmapCache.clear();  
				AppGlobal.selectState.clear();
				String addr = addressView.getText().toString();
				// A blank address, or the "所在位置" placeholder, is sent as "未知".
				if( addr == null  ||  addr.trim().equals("") || addr.trim().equals("所在位置") ) 
					addr = "未知";
				
				// The coordinates are sent as 0.0, 0.0 here, not from gpsLat and gpsLng.
				sendPost( post_uid, subject, 0.0, 0.0, addr, kindId, content, audioId, "" + audioLength, anonymous );
			}
			else
			{
				loadingDialog.dismiss();
				Toast.makeText(PostedActivity.this, "请选择频道再发帖", Toast.LENGTH_SHORT).show();
			}
		}					
	}

	///发帖
	public void sendPost(final String post_uid,final String subject,double gpsLng,double gpsLat,String address,final String kind,final String content,String  audioId,String  audioLength,boolean anonymous){

		// img_id is sent as 0, because images travel as markers inside the content. xkind is
		// always "wav", anonymity is sent as "yes" or "no", and SendPostCallback receives the uid,
		// content, subject and channel.
		requestHelper.postByResource(R.string.new_post_plus_url,                //调用接口发帖
				new SendPostCallback(this,post_uid, content,subject, kind),
				"uid",post_uid,"subject",subject,"kind_id",kind,"content",content,"gps_lng",gpsLng,"gps_lat",gpsLat,"addr",address, "img_id", 0, "xid", audioId, "xkind", "wav", "xlen", audioLength, "nm_post", (anonymous ? "yes" :"no") );
		
	}

	void insertText(String str){
		
		if(str==null){
			return;
		}
		// A selection start below zero or at the end of the text means the string is appended. For
		// example, "abc" with the cursor at 1 and "X" inserted becomes "aXbc".
		int index = contentEdit.getSelectionStart();
		Editable editable = contentEdit.getEditableText();
		if(index < 0 || index >= editable.length()){
			editable.append(str);
		}else{
			editable.insert(index, str);
		}
		
		contentEdit.setText(contentEdit.getText());
		//设置光标      
		index = index + str.length();
		if( contentEdit.getText() != null )
		{
		// The cursor is moved to the end of the whole text, not to just after the inserted string.
		contentEdit.setSelection(contentEdit.getText().length());
		}
	}
	
	
	
	void showWaitDialog(){
		// A new dialog is created on every call and replaces any earlier reference.
		waitDialog = WaitDialog.create(this);
		waitDialog.setCancelListener(new WaitCancelListener(this));
		waitDialog.setOnKeyListener(new WaitKeyListener(this));
		waitDialog.show();
	}
	
	
	//压缩图片，失败时返回null
	public File compressImage(File outputFile) { 
		// Decodes a downsampled bitmap, writes it as JPEG at quality 40 to "small_<name>" in the
		// app directory, and recycles the bitmap in every case. For example, "/sd/IMG_1.jpg"
		// becomes "<appdir>/small_IMG_1.jpg". A null input or an IOException returns null.
		File smallFile = null;
		if(outputFile!=null){
		    Bitmap bitmap = null;
			try {  
			    bitmap = StorageHelper.decodeSampledBitmap(outputFile.getPath());
				FileOutputStream fileOutputStream = new FileOutputStream(new File(new StorageHelper(this).ensureAppDirectory().getPath(), "small_" + outputFile.getName()));
			     bitmap.compress(Bitmap.CompressFormat.JPEG , 40 , fileOutputStream) ;
			     fileOutputStream.flush();
			     fileOutputStream.close();
			    smallFile = new File(new StorageHelper(this).ensureAppDirectory() , "small_" + outputFile.getName());
			} catch (IOException e) {  
			    e.printStackTrace();
			}finally{
				if(bitmap != null)
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		return smallFile;
	} 

   
	public void uploadImages(){
		 uploadUrl=new ServicePathManager(this).buildUrl(R.string.comm_up_img_url);
		 int i=0;
         // Photos in imagePathMap get their key equal to their value, so the lookup by key here
         // and the lookup by value in submitPost reach the same id.
         for (Entry<String, String> em : imagePathMap.entrySet()){
        	 
        	 Log.e("旋转过的图片：" , i++ + "   " + bitmapMap.get(em.getValue() ) );
        	 
        	 Bitmap  rotatedBitmap = bitmapMap.get(em.getValue());      //获取旋转图片，如果没有旋转也就为null了
        	 
        	 // A photo that already has an id is skipped unless a rotated bitmap replaced it.
        	 if( uploadedIds.get(em.getKey()) != null && rotatedBitmap == null )//存在id   并且  不是旋转的图片
			  continue;
        	 
        	 File uploadingFile = null;
        	 
        	 if( rotatedBitmap != null )           //是旋转图片
        	 {
        		  uploadingFile = saveRotatedBitmap(rotatedBitmap, new File(em.getValue()).getName() );   //新的Bitmap  旋转后的文件名      
        		  Log.e("-------------上传旋转图片文件----------", "uploadingFile:"+uploadingFile+"     uploadingFile.length():"
                      + (uploadingFile != null ?uploadingFile.length():0));
        	 }
        	 else
        	 {
        		 uploadingFile  = new File(em.getKey () );             //非旋转图片
        		 Log.e("-------------上传没有旋转图片文件----------", "uploadingFile:"+uploadingFile );
        	 }   
			 
			 // Files of 300 KB or more are compressed. For example, a 460800-byte file is 450.0 KB
			 // and is compressed.
			 if( uploadingFile != null && (uploadingFile.length() / 1024.0 >= 300) )//如果文件大于300K
				 uploadingFile = compressImage(uploadingFile);          //发布  压缩文件   
			 
			     // Each image gets its own directory on external storage, named with the month and
			     // day followed by 20 random characters.
			     File file_one=new File(Environment.getExternalStorageDirectory().getPath()+"/"+new SimpleDateFormat("MM_dd").format(new Date())+StringUtil.randomString(20));
					if(file_one.exists()){
					}else{
						file_one.mkdir();     
					}
					File to_file=new File(file_one.getPath()+"/"+"149165_user.jpg");
					if(!to_file.exists()){    
						try {
							boolean b=to_file.createNewFile();
							Logger.info(TAG, "create file:"+to_file.getAbsolutePath()+" ret:"+b);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						   
						// Copy failures are logged and this image is not uploaded.
						FileHelper.copyFile(uploadingFile, to_file);
					} catch (IOException e) {   
						e.printStackTrace();
						continue;
					}
		
			 // The upload is asynchronous. UploadFileCallback receives the map entry and the
			 // temporary copy that was sent, and every image goes up under the same server file
			 // name, built from udid.
			 uploader.uploadFile(uploadUrl, udid+"_user"+imageSuffix, to_file, new UploadFileCallback(this,em, to_file), "uid", udid, "img_fmt", "jpg" );
             /**
			  * param "uid" :用户id                                   fileName:要上传的文件名       to_file:付给to_file要上传的文件........"img_fmt"上传文件的格式
			  */
        }
	}

	
	public void refreshImageGrid() {

	  	   // photoList is rebuilt from scratch on each call, so the adapter always mirrors
	  	   // imagePathMap.
	  	   photoList.clear();    
	       if (imagePathMap != null) {
	           // An empty selection also clears uploadedIds, so ids of removed photos are not
	           // reused.
	           if (imagePathMap.size() <= 0) {
	               imagePathMap.clear();           //清空图片Map
	               uploadedIds.clear();            //清空上传后的
	           }
	           for (Entry<String, String> em : imagePathMap.entrySet()) {
	              
	               photoList.add(em.getValue());
	               Log.e("new -------------------" , em.getKey() );

	           }
	       } else {
	           photoList.add("");                              //初始化界面添加加号
	           if (uploadedIds != null) {
	               uploadedIds.clear();
	           }
	       }    
	       // The add-photo cell appears only while fewer than 9 photos are selected. Three photos
	       // give 4 cells, nine give 9.
	       if (imagePathMap != null && imagePathMap.size() < 9 )                            //如果没有满9张图片
	           photoList.add("");                                                            //添加加号
	       adapter.setPaths(photoList);     
	       adapter.notifyDataSetChanged();
	       // Every change to the grid starts an upload pass over the current selection.
	       uploadImages();
	   }
	//保存旋转的图片到本地，失败时返回null
	public File saveRotatedBitmap(Bitmap bitmap ,String fileName ){
		// The file keeps the photo's original name inside a "/ibg_zjtx/rotate" folder on external
		// storage and overwrites any earlier file of that name. PNG is lossless, so the quality
		// value 90 has no effect.
		String rotateDir = Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx/rotate" ;    
		File file = new File(rotateDir);
		if( !file.exists() )                                  //如果不存在该文件夹，就创建一个
		{
			boolean b = file.mkdir(); 
		         Log.e("创建目录：", b + "");
			
		}
	     File f = null;
		try {      
				f = new File(rotateDir + "/" + fileName);
				Log.e("1111文件是否存在：", f.exists() + "   " + fileName);
				f.createNewFile();
				Log.e("2222文件是否存在：", f.exists() + "    " + fileName);

			 FileOutputStream outStream = new FileOutputStream(f);

	         bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);

	         outStream.flush();
	          
	         outStream.close();
	         
	         Log.i( "------PostedActivity------" , "已经保存");
	         return f;
	       
		} catch (FileNotFoundException e) {     
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();  
		}
		
		return null;
	}

	//图片选择弹窗
	public void showPhotoPopup() {
		 // Builds a new popup on every call, full width with a translucent background. Each of the
		 // three rows is wired through both its row layout and its image to the camera, add-photos
		 // or album listener. The popup is not displayed by this method.
		 popupLayout = (LinearLayout) getLayoutInflater().inflate(     
				    R.layout.activity_add_photoshop_pop, null);  //添加图片选择
				    popupLayout.getBackground().setAlpha(80);

				    popupWindow = new PopupWindow(PostedActivity.this);

				    popupWindow.setContentView(popupLayout);
				    popupWindow.setWidth(LayoutParams.MATCH_PARENT);
				    popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				    popupWindow.setFocusable(true);

				    // 设置背景图片， 点击区域以外图片
				    ColorDrawable dw = new ColorDrawable(0xb0000000);
				    popupWindow.setBackgroundDrawable(dw);
				    popupWindow.setAnimationStyle(R.style.AnimBottom);

				    
				    findViewById(R.id.posted).setOnTouchListener(new PostedTouchListener(this));
				    ((LinearLayout) popupLayout.findViewById(R.id.posted_c_onclick))
				     .setOnClickListener(cameraClickListener);
				    
				    popupLayout.findViewById(R.id.posted_p_images1).setOnClickListener(cameraClickListener);
				    
				    ((LinearLayout) popupLayout.findViewById(R.id.posted_p_onclick1))
				     .setOnClickListener(photoClickListener);
				    
				    popupLayout.findViewById(R.id.posted_p_images2).setOnClickListener(photoClickListener);
				    
				    ((LinearLayout) popupLayout.findViewById(R.id.posted_p_onclick2)).setOnClickListener(albumClickListener); 
				    popupLayout.findViewById(R.id.posted_p_images3).setOnClickListener(albumClickListener);
				    ((Button) popupLayout.findViewById(R.id.posted_btn)).setOnClickListener(
				    		new PostedPopupCancelListener(this));
	}
	
	/**
	 * Only results with RESULT_OK are handled. Because the path serves as both key and value,
	 * picking the same photo twice replaces the entry instead of adding a second cell.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {//判断执行成功
			// Request 1 is the camera: the image is read from AppGlobal.picDir using
			// cameraFileName, which must be set before the camera starts.
			if (requestCode == 1) {
				
				imagePathMap.put(AppGlobal.picDir+"/"+cameraFileName, AppGlobal.picDir+"/"+cameraFileName);
				refreshImageGrid();
			} else if (requestCode == 2){//相册里的图片
				// The gallery URI is resolved to a file path through the MediaStore DATA column. A
				// null cursor, a missing column or an empty result leaves the selection unchanged.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA }; 
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				if (cursor == null) return;
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = (columnIndex >= 0 && cursor.moveToFirst()) ? cursor.getString(columnIndex) : null;

				cursor.close();
				if (picturePath == null) return;
				
				
				Log.e("2014-10-21-picturePath", picturePath);
				//查询所选图片， 地址
				imagePathMap.put(picturePath, picturePath);
				
				refreshImageGrid();
			}
		}
	}
	
	@Override
	public void onItemChanged(PindaoInfo2 pindaoInfo) {
		Log.e("public void imageChanged(PindaoInfo info" , "" + pindaoInfo );
	}
	
	
	/**
	 * Replaces the PindaoPrefs built in onCreate. pindaoListener is already set at this point,
	 * because field initializers run when the activity is constructed, before onCreate.
	 */
	public void loadPindaoList() {    

			pindaoLoader = new  PindaoPrefs (this);
			
			HttpRequester requester = new HttpRequester(kvStore);
			CutImageLoader imageLoader = new CutImageLoader(PostedActivity.this,120,120);
			
			
			
			pindaoCache = new PindaoInfoCacher(requester, kvStore, imageLoader, true, pindaoListener, PostedActivity.this);    //频道缓存
			cachedPindaos = pindaoCache.loadPindaoList();
			pindaoList = cachedPindaos;
			// The first cached channel is preselected: its title is shown and stored under
			// "selectPindao", and its id becomes kindId for submitPost.
			if(cachedPindaos != null)
			{
				PindaoInfo2 pd = cachedPindaos.get( 0 );
				
				 AppGlobal.selectState.put("selectPindao", pd.title);
				            
				kindView.setText(pd.title);
			
				kindId = pd.id;
				
				Log.e("pindaoCache.getPindaoListFromCache()", "" + pd.title);
				
			}
			Log.e("pindaoCache.getPindaoListFromCache()", "" + cachedPindaos);
			
	}
		
		
	ArrayList<PindaoInfo2> cachedPindaos = null;
	ArrayList<PindaoInfo2> filteredPindaos = null;
	PindaoInfoCacher.PindaoListListener pindaoListener = new PostedPindaoListListener(this);
	public void refreshPindaoList(){
		// Reloads the list from the cache, then filters and sorts it.
		cachedPindaos = pindaoCache.loadPindaoList();  
		Log.e("--list--", "" + cachedPindaos);
							      
		sortFilteredPindaos();    
	}  
	  
	//获取频道后的方法处理
		public void sortFilteredPindaos(){
				                 
				// Keeps only channels of kind "huashuo_pd", sorts them with PostedKindComparator,
				// and posts the UI refresh to postHandler.
				filteredPindaos = filterPindaos("huashuo_pd");//按分类筛选频道
				PostedKindComparator comparator = new PostedKindComparator(this);
				Collections.sort(filteredPindaos, comparator);    
				postHandler.post(new RefreshPindaoRunnable(this));//更新UI
			 
		}
	PindaoInfoCacher pindaoCache = null;    
	public ArrayList<PindaoInfo2> filterPindaos(String kindName) {
		    // The kind name is compared as "" + kindName, so a null argument matches only channels
		    // whose kind is the string "null". A null cachedPindaos gives an empty list.
		    ArrayList<PindaoInfo2> ret = new ArrayList<PindaoInfo2>();
			for( int i = 0; cachedPindaos!=null && i < cachedPindaos.size(); i++ ){
				PindaoInfo2 ai = cachedPindaos.get(i);
						
				if( ( "" + kindName).equals( ai.kind ) )   ret.add( ai );
				
			}	  
					  
		    return  ret;
		}

	/**
	 * Created during construction on the main thread, so runnables posted here run on the UI
	 * thread.
	 */
	final Handler postHandler = new Handler();       
}
