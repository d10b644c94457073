/*
 * Loads one circle's details from the server by its cid, shows its name, description, kind and
 * logo, and lets the user edit and resubmit them or replace the logo with a new image. onCreate
 * binds the views, reads cid and img_id from the intent, then posts the info request. Each server
 * reply is parked in a field (infoJson, modifyResult, uploadResult) that the matching handle
 * method reads. A new logo goes from the image source dialog through onActivityResult, which
 * decodes and downsamples it into pendingBitmap. It is then shown in a preview dialog and sent by
 * uploadLogo as a temporary JPEG file.
 */
package selnotia.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.BitmapUtil2;
import selnotia.log.FileHelper;
import selnotia.log.InputValidator;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class CircleInfoActivity extends SelnotiaBaseActivity{
  public static String TAG     = "CircleInfoActivity-TAG";

  View saveButton = null;//保存
  View logoView   = null;//LOGO

  String cid;
  String imgId;

  String     circleName;
  String     circleDesc;
  String     circleKind;

    /**
     * Coordinates are first filled from the server reply in showCircleInfo. validateInput then
     * calls loadLocation, which replaces them with the device's latest values when those exist,
     * and submitModify sends whatever these fields hold at that moment.
     */
    double gpsLng = 0d;
    double gpsLat = 0d;
    double gpsAltitude = 0d;
    double gpsBearing = 0d;

    String locAddr = null;

    TextView nameView;
    TextView descView;
    TextView  kindView;

  LinearLayout    loadingLayout = null;
  TextView         loadTextView = null;
  View            loadResultView = null;
  TextView         retInfoView = null;
  View                     refreshButton = null;
  View contentView = null;
  /**
   * Set to 1 before the info and modify requests and to 2 before the logo upload.
   */
  int pendingAction = 0;

  LayoutInflater inflater;

  AvatarLoader imageLoader =null;
  Drawable defaultLogo = null;

  final Handler handler = new Handler(); 
  final Runnable uiTask  = new UiTaskRunnable(this);
  
  /**
   * Busy flags and reply slots: isSubmitting blocks a second modify post, infoJson and
   * modifyResult hold the raw replies read by handleInfoResult and handleModifyResult.
   */
  boolean isLoading = false;
  JSONObject infoJson = null;
  boolean isSubmitting = false;
  JSONObject modifyResult =null;

  final Runnable modifyResultTask = new ModifyResultRunnable(this);
    
  DialogInterface.OnClickListener takePhotoListener = new TakePhotoListener(this);
    
  DialogInterface.OnClickListener pickPhotoListener = new PickPhotoListener(this);

  int cameraRequestCode  = 10003;
  /**
   * Bounding box for the logo: decodeSampledBitmap and scaleBitmap shrink any chosen image to fit
   * inside 100 by 100 while keeping its aspect ratio.
   */
  int maxWidth = 100;
  int maxHeight = 100;

  String tempImageName = null;  
  Bitmap pendingBitmap = null;
  Uri    imageUri = null;
  /**
   * Set in onActivityResult once an image decode was attempted; the upload dialog opens only if
   * pendingBitmap is also non-null.
   */
  boolean hasPendingImage = false;

  ImageView imagePreview = null;

  /**
   * Guards uploadLogo so that repeated taps start only one upload.
   */
  boolean isSavingImage = false;

  JSONObject uploadResult = null;

  final Runnable uploadResultTask = new UploadResultRunnable(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android requires window features to be requested before setContentView.
    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    this.setContentView(R.layout.circle_info2);
    imageLoader = new AvatarLoader(this);
    defaultLogo = this.getResources().getDrawable(R.drawable.users);
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // Views must be bound and cid read before requestInfo, because requestInfo touches
    // loadingLayout and sends cid.
    initViews();

    readIntentExtras();

    requestInfo();
  }

  void initViews(){

    nameView      = (TextView)findViewById(R.id.name);
    descView   = (TextView)findViewById(R.id.desc);

    kindView     = (TextView)findViewById(R.id.kind);

    logoView   = findViewById(R.id.logo);

    saveButton = findViewById(R.id.save_btn);
    saveButton.setOnClickListener(new SendClickListener(this));
    
    logoView.setOnClickListener(new LogoClickListener(this));

    // The kind field is hidden but prefilled with a tip string, so validateInput still reads a
    // value from it until showCircleInfo overwrites it with the server's kind.
    kindView.setVisibility(View.GONE);
    kindView.setText(getString(R.string.circle_kind_comm_tips));

    loadingLayout = (LinearLayout)findViewById(R.id.loading);
    loadTextView  = (TextView)findViewById(R.id.loadText);

    loadResultView = findViewById(R.id.load_result);
    retInfoView    = (TextView)findViewById(R.id.ret_info);

    refreshButton = findViewById(R.id.refresh);

    View.OnClickListener refreshListener = new ReloadInfoClickListener(this);
    // The refresh button is optional in the layout, so a null lookup simply leaves it unwired.
    if(refreshButton !=null ) refreshButton.setOnClickListener(refreshListener);

  }
    
  void readIntentExtras(){
    cid = getIntent().getStringExtra("cid");
    imgId = getIntent().getStringExtra("img_id");
  } 

  void loadLogo(){

    Drawable cachedImage = null;
    // An imgId of null or "0" means no logo. Otherwise the bitmap that loadAvatar returns right
    // away is shown, and ImageViewBinder replaces the background once onImageLoaded delivers the
    // image.
    if(imgId !=null && !imgId.equals("0")) 
      cachedImage = new ImageDrawable(imageLoader.loadAvatar(imgId, new ImageViewBinder(logoView)));
    else 
      cachedImage = defaultLogo;
    if(cachedImage != null)
      logoView.setBackgroundDrawable(cachedImage);
  }
  
  /**
   * 验证输入
   */
  boolean validateInput(){

    circleName = nameView.getText().toString();
    circleKind  = kindView.getText().toString();
    circleDesc   = descView.getText().toString();
    
    // Refreshes the coordinates here so that a submit always carries the current location, not the
    // one loaded from the server.
    loadLocation();

    // Checks run in order and stop at the first failure, so the user sees one dialog at a time.
    // For example, a one-character name fails here before InputValidator is consulted.
    if(circleName ==null || circleName.equals("") || circleName.length()<2){
      (new AlertDialog.Builder(this))
	.setTitle("通讯录名称过短")
	.setMessage("须为2个以上的字符构成！")
	.setPositiveButton("确定",null).create().show();
      return false;
    }

    if(!InputValidator.isValidName(circleName)){
      (new AlertDialog.Builder(this))
	.setTitle("通讯录名称格式不正确")
	.setMessage("名称须为128个以内的字符构成！")
	.setPositiveButton("确定",null).create().show();
      return false;
    }

    if(!InputValidator.isValidKind(circleKind)){
      (new AlertDialog.Builder(this))
	.setTitle("通讯录类型格式不正确")
	.setMessage("请重新输入，谢谢！")
	.setPositiveButton("确定",null).create().show();
      return false;
    }

    if(circleDesc ==null || circleDesc.equals("")){
      (new AlertDialog.Builder(this))
	.setTitle("通讯录简介不能为空")
	.setMessage("请您重新输入！")
	.setPositiveButton("确定",null).create().show();
      return false;
    }

    if(!InputValidator.isValidDesc(circleDesc)){
      (new AlertDialog.Builder(this))
	.setTitle("通讯录简介格式不正确")
	.setMessage("须为512个以内的字符！") 
	.setPositiveButton("确定",null).create().show();
      return false;
    }

    return true;
  }
  
void uploadLogo(){

    if(isSavingImage) return ;

    isSavingImage = true;

    pendingAction =2;
    loadingLayout.setVisibility(View.VISIBLE);
    loadResultView.setVisibility(View.GONE);
    
    String url = urlBuilder.buildUrl(R.string.save_circle_img_url);

    HttpAsyncClient ht = new HttpAsyncClient(this.kvStore);  

    // The server receives the file under the name cid + ".jpg", whatever random temp name
    // saveTempFile chose. saveTempFile returns null if pendingBitmap is null or the image
    // directory is unavailable.
    ht.uploadFile(url, cid+".jpg", saveTempFile(pendingBitmap), new UploadCallback(this),
			       "cid", cid, "img_fmt", "jpg");
	 

  }

  void handleUploadResult(){
    JSONObject r = uploadResult;

    try{
      // On success the server's img_id becomes the current logo id, and loadLogo redraws the logo
      // from it. On failure the server's msg, when a reply exists, is appended to the error text.
      if(r != null && r.getBoolean("ret") == true){
	imgId = r.getString("img_id");
	Toast.makeText(this, "图片上传成功,图片ID："+imgId, 
		       Toast.LENGTH_SHORT).show();
	loadLogo();
      }
      else{
	String msg ="";
	if(r !=null ) 
	  msg = "原因："+r.getString("msg");
	retInfoView.setText("图片上传失败！"+msg);      
	loadResultView.setVisibility(View.VISIBLE);
      }
    }
    catch(Exception e){ 
      e.printStackTrace();
    }

  }

  void showCircleInfo(JSONObject json){

    try{
      // JSONObject.getString and getDouble throw when a key is absent, so a missing field skips
      // all later assignments and the view update; the exception is only logged.
      if(json != null && json != null && json.getBoolean("ret")){
	circleName = json.getString("name");
	circleDesc = json.getString("desc");
	circleKind  = json.getString("kind");
	gpsLng = json.getDouble("gps_lng");
	gpsLat = json.getDouble("gps_lat");

	imgId = json.getString("img_id");

	circleName = circleName ==null ? "" : circleName;
	circleDesc  = circleDesc  ==null ? "" : circleDesc;
	circleKind = circleKind ==null ? "" : circleKind;

	nameView.setText(""+circleName);
	descView.setText(""+circleDesc);
	kindView.setText(""+circleKind);

	loadLogo();
      }
    }
    catch(Exception e){
      Logger.log(TAG, ""+e.getLocalizedMessage());
    }
  }

    void loadLocation(){
	SelnotiaApplication app = (SelnotiaApplication)this.getApplication();
	
	try{
	    // Casting a missing value to Double and unboxing it throws, and the catch keeps the
	    // previous coordinate, so each of the three reads fails on its own.
	    gpsLng = (Double)app.getValue("gps_lng");
	}
	catch(Exception e){
	    Logger.log(TAG, ""+(e != null ? e.getLocalizedMessage() : "null"));
	}
	
	try{
	    gpsLat = (Double)app.getValue("gps_lat");
	}
	catch(Exception e){
	    Logger.log(TAG, ""+(e != null ? e.getLocalizedMessage() : "null"));
	}
	
	try{
	    locAddr = (String)app.getValue("loc_addr");
	}
	catch(Exception e){
	    Logger.log(TAG, ""+(e != null ? e.getLocalizedMessage() : "null"));
	}

	// A combined absolute value under 0.1 is taken as no fix. For example, lng 0.03 and lat 0.05
	// sum to 0.08, so the last values saved in kvStore are used, but only when both parse as
	// numbers.
	if(Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1){
	    Logger.log(TAG, "from the selnotiaDb  get last gps_info!");
	    String gpsLngStr = kvStore.getValue("gps_lng");
	    String gpsLatStr = kvStore.getValue("gps_lat");

	    locAddr = kvStore.getValue("loc_addr");

	    if(StringUtil.isNumeric(gpsLngStr) && StringUtil.isNumeric(gpsLatStr)){
	    
		gpsLng = Double.parseDouble(gpsLngStr);
		gpsLat = Double.parseDouble(gpsLatStr);

		if(locAddr == null || locAddr.equals("null") || locAddr.length() < 3 ){  //定位失败
		    locAddr = "未知地点";
		}
	    }
	}

	// An address that is null, the text "null", or shorter than 3 characters is replaced with the
	// unknown-place label.
	if(locAddr == null || locAddr.equals("null") || locAddr.length() < 3 ){  //定位失败
	    locAddr = "未知地点";
	}
    }
  
  void handleInfoResult(){

    JSONObject r = infoJson;

    try{
      if(r == null || r.getBoolean("ret")==false){
	String msg ="";
	if(r !=null ) 
	  msg = "原因："+r.getString("msg");

	retInfoView.setText("无法获取通讯录资料！"+msg);

	loadResultView.setVisibility(View.VISIBLE);
      }
      else{

	// The raw reply is cached in kvStore under "circle_info:" + cid before the views are filled.
	kvStore.put("circle_info:"+cid, r.toString(), "");

	showCircleInfo(r);
	loadResultView.setVisibility(View.GONE);
      }
    }
    catch(Exception e){
	Logger.log(TAG, ""+e.getLocalizedMessage());
    }

  }

  public void requestInfo(){

    if(isLoading == true) isLoading = true;

    pendingAction =1;
    loadingLayout.setVisibility(View.VISIBLE);
    loadResultView.setVisibility(View.GONE);
    
    HttpAsyncClient ht = new HttpAsyncClient(kvStore);
    ht.postByResource(R.string.circle_info_url,
			       new InfoLoadCallback(this), "cid", cid);
  }

    void submitModify(){

    // validateInput runs first, so its dialogs can still appear while a submit is in flight, but
    // only one post is sent until isSubmitting is cleared.
    if(validateInput() == false || isSubmitting == true) return; 
    isSubmitting = true;

    pendingAction =1;
    loadingLayout.setVisibility(View.VISIBLE);
    loadResultView.setVisibility(View.GONE);
    
    HttpAsyncClient ht = new HttpAsyncClient(kvStore);
    
    // Name, description and kind come from validateInput, and the coordinates from loadLocation.
    ht.postByResource(R.string.mod_circle_url, new ModifyCallback(this),
			       "cid", cid, "uid", udid, 
			       "name", circleName, "desc", circleDesc,
			       "kind", circleKind, 
			       "gps_lng", gpsLng, "gps_lat", gpsLat);  
      
  }

  void handleModifyResult(){
	
    JSONObject r = modifyResult;
    // A null reply returns quietly here, so unlike the other handlers no error panel is shown.
    if(r == null) return;


    try{
      if(r != null && r.getBoolean("ret") == true){
	
	Toast.makeText(this, "修改通讯录资料成功！", Toast.LENGTH_SHORT).show();

	// The launching intent is handed back with result code 0 before the activity closes.
	this.setResult(0, this.getIntent());

	this.finish();

      }
      else{
	String msg ="";
	if(r !=null ) 
	  msg = "原因："+r.getString("msg");
	retInfoView.setText("修改通讯录资料失败！"+msg);      
	loadResultView.setVisibility(View.VISIBLE);
      }
    }
    catch(Exception e){ 
	Logger.log(TAG, ""+e.getLocalizedMessage());
    }

  }
    
   void showImageSourceDialog(){
    (new AlertDialog.Builder(this)).setTitle("请选择图片源（相册/拍照）")
      .setPositiveButton("相册", pickPhotoListener)
      .setNeutralButton("拍照", takePhotoListener)
      .setNegativeButton("取消",null).create().show();
  }

  public class ImageViewBinder implements ImageCallback{  
    View view = null;
    public ImageViewBinder(View v){ 
      view = v;
    }
    @Override
    public void onImageLoaded(Bitmap b){
      // A null bitmap leaves the view's current background, such as the default logo, in place.
      if(view == null || b ==null) return;
      Drawable image = new ImageDrawable(b);
      view.setBackgroundDrawable(image);
    }
  }

  public Bitmap scaleBitmap(Bitmap raw, int maxHeight, int maxWidth){

    Bitmap bitmap = null;
    if(raw != null){

      try{
	// The larger of the two shrink factors wins, so both sides fit. For example, 400x300 into
	// 100x100 gives 4 and 3, uses 4, and yields 100x75.
	float ratio = raw.getWidth()/(float)maxWidth;
	float ratio2 = raw.getHeight()/(float)maxHeight;
	
	if(ratio < ratio2)
	  ratio = ratio2;
	
	// Guards against a zero or negative factor from an empty image, which would otherwise divide
	// to an infinite size.
	if(ratio <= 0) ratio = 1;
	bitmap = BitmapUtil2.resize(raw, (int)(raw.getWidth()/ratio), 
			       (int)(raw.getHeight()/ratio));
      }
      catch(Exception e){
	Logger.log(TAG, ""+e.getLocalizedMessage());
	e.printStackTrace();
      }
    }
    return bitmap;
  }

  public Bitmap decodeSampledBitmap(Uri s, int maxHeight, int maxWidth){

    if(s == null) return null;

    Bitmap bitmap = null;

    try{
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only the image size, so no pixels are allocated.
      options.inJustDecodeBounds = true;

      ContentResolver cr = this.getContentResolver();
      InputStream in = cr.openInputStream(s);
      BitmapFactory.decodeStream(in, null, options);
      in.close();

      // For example, 1000x600 against 100x100 gives factors 10 and 6. inSampleSize becomes
      // (int)(10 + 0.5) = 10, which the decoder rounds down to a power of two, 8, giving 125x75,
      // and scaleBitmap then brings that to 100x60.
      float ratio = options.outWidth/(float)maxWidth;
      float ratio2 = options.outHeight/(float)maxHeight;

      if(ratio < ratio2) ratio = ratio2;

      if(ratio <= 0) ratio = 1;

      options.inSampleSize = (int) (ratio+0.5);
      
      // The first stream was consumed by the bounds pass, so the real decode opens the URI again.
      options.inJustDecodeBounds = false;
      
      in = cr.openInputStream(s);
      bitmap = BitmapFactory.decodeStream(in, null, options);
      in.close();
      
      // fails here when the stream could not be decoded
      bitmap.getWidth();
      bitmap.getHeight();
      
      // Sampling only approximates the bound, so an exact resize follows.
      bitmap = scaleBitmap(bitmap, maxHeight, maxWidth);
    }
    catch(Exception e){
	Logger.log(TAG, ""+(e != null ? e.getLocalizedMessage() : "null"));
      e.printStackTrace();
      bitmap = null;
    }
    
    return bitmap;
  }

  File saveTempFile(Bitmap b){
    File ret = null;

    if(b ==null) return ret;

    try{
      String dirPath = FileHelper.getInstance(this).getImgWh32Dir();

      if(dirPath == null){
        	Toast.makeText(this, "创建临时图片文件失败，请检测SD卡是否挂载！", 
                                      Toast.LENGTH_SHORT).show();
		return ret;
      }

      // File.createTempFile needs a prefix of at least three characters, which the "_000" suffix
      // guarantees even when cid is short or null.
      ret = File.createTempFile(cid+"_000", ".jpg",  new File(dirPath));

      tempImageName = ret.getName();
      
      FileOutputStream out = new FileOutputStream(ret);
      // Writes the already downsampled bitmap at JPEG quality 100; its size stays small because it
      // is at most 100x100.
      b.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.flush();
      out.close();
    }
    catch(Exception e){
      Logger.log(TAG, ""+e.getLocalizedMessage());
      Toast.makeText(this, "压缩图片失败，原因："+(e != null ? e.getLocalizedMessage() : "null"), 
		     Toast.LENGTH_SHORT).show();
    }

    return ret;

  }


 void showUploadImageDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    inflater = LayoutInflater.from(this);

    // The preview view is kept in a field because request 3021 in onActivityResult sets its image.
    imagePreview = (ImageView)inflater.inflate(R.layout.user_home_img, null);
    
    imagePreview.setBackgroundDrawable(new ImageDrawable(pendingBitmap));
    builder.setTitle("上传为帖子图片：");
    builder.setView(imagePreview);
    builder.setPositiveButton("上传",    new UploadPositiveListener(this) )
      .setNegativeButton("取消",     null);

    builder.create().show();
  }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	// Every request handled here reads its result from the returned intent, so a null intent or a
	// non-OK result ends processing.
	if(data ==null) return;

	Logger.log("dbg", "onActivityResult: req:"+ requestCode +" ret:"+ resultCode+" intent:" +data);

	if(resultCode != Activity.RESULT_OK || data == null) return;

	getContentResolver();
	switch(requestCode) {

	case 3021: {
	    Bitmap photo = (Bitmap)data.getParcelableExtra("data");
	    if(photo != null)
		imagePreview.setImageBitmap(photo);
	    break;
	}

	case 3023: {
	    Bitmap photo = (Bitmap)data.getParcelableExtra("data");
	    Logger.log(TAG, "photo:"+photo+" data:"+data.getDataString());
	    try{
		imageUri = data.getData();
		// When the result carries no URI, only the bitmap in the "data" extra is available, and it
		// is scaled directly; otherwise the full image is decoded from the URI.
		if(imageUri == null){
		    pendingBitmap = scaleBitmap(photo, maxHeight, maxWidth);
		}
		else    pendingBitmap = decodeSampledBitmap(data.getData(), maxHeight, maxWidth);
		// The flag is set even if decoding returned null; the check before opening the dialog also
		// requires pendingBitmap to be non-null.
		hasPendingImage = true;
	    }
	    catch(Exception e){
		Logger.log(TAG, "ex:::"+(e != null ? e.getLocalizedMessage() : "null"));
	    }
	    Logger.log(TAG, "img-url:"+data.getData());
	    break;
	} 
		
	case 10001: {
	    imageUri = data.getData();
	    Logger.log(TAG, "uri:"+imageUri);

	    try{
		// Request 10001 always decodes from the returned URI; a null URI makes decodeSampledBitmap
		// return null, so no dialog opens.
		pendingBitmap = decodeSampledBitmap(data.getData(), maxHeight, maxWidth);
		hasPendingImage = true;
	    }
	    catch(Exception e){
		Logger.log(TAG, "ex:::"+(e != null ? e.getLocalizedMessage() : "null"));
	    }
	    break;
	} 

	default:
	    break;
	}

	// ask before uploading a newly chosen logo
	if(hasPendingImage && pendingBitmap != null){
	    showUploadImageDialog();
	}

  }
}
