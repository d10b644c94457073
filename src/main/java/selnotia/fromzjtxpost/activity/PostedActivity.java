/*
 * Drives a post-composing screen. It restores the subject and content from AppCache, shows the
 * picked images from AppCache.imgMap in a grid, and uploads each one not yet in
 * AppCache.uploadedImgs after copying it into a fresh folder on external storage.
 * handleUploadResult then turns the reply held in uploadJson into a callback. It also loads
 * channel (pindao) data: initData starts a background setup task and registers two broadcast
 * receivers, whose handlers choose between refreshData, loadPindaoNews and refreshImages based on
 * opMode and opMode2. Much of the state lives in static AppCache fields, which the back key
 * clears.
 */
package selnotia.fromzjtxpost.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.fromzjtxpost.MyGifView;
import selnotia.fromzjtxpost.MyGridView;
import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.AddressInfo;
import selnotia.fromzjtxpost.util.RandomUtil;
import selnotia.global.SelnotiaApplication;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsBaseActivity;
import selnotia.pref.PrefStore;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageConfig;
import selnotia.image.ImageDrawable;
import selnotia.request.HttpRequester;
import selnotia.log.AsyncJsonTask;
import selnotia.log.FileHelper;
import selnotia.log.StringUtil;
import selnotia.log.Logger;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.pindao.PindaoStatsUtil;
import selnotia.widget.HuashuoMainImagePreview2;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.TitleSimpleLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements PindaoItemListener so the channel cacher can report an item change through
 * onItemChanged, which queues a refreshImages pass.
 */
public class PostedActivity extends LbbsBaseActivity 
implements PindaoInfoCacher.PindaoItemListener{
	
    /* 上传图片的文件后缀 */
    public static String imgSuffix = ".jpg";
    
    TitleSimpleLayout  titleLayout;
    ImageGridAdapter gridAdapter;
    HttpAsyncClient httpClient;
    PrefStore prefStore;
    MyGridView gridView;
    LinearLayout menuLayout;
    ListView pindaoListView;
    
    PindaoStatsUtil statsUtil;
    AlertDialog alertDialog;
    
    
    HashMap<String,Integer> indexMap = new HashMap<String,Integer>();
    HashMap<String,Integer> countMap = new HashMap<String,Integer>();
    
	List<AddressInfo> addressList = new ArrayList<AddressInfo>();
    
    ImageUploadLayout.ImageUploadCallback uploadCallback = null;

	RelativeLayout locAddLayout;
	RelativeLayout pindaoLayout;

	EditText subjectEdit;
	EditText contentEdit;

	public TextView inviteText;
	public TextView locAddrText;

	
	/**
	 * After initViews this is the same map object as AppCache.imgMap, so a clear() through either
	 * name empties both. uploadImages treats its keys as image file paths.
	 */
	Map<String, String> imgMap;

	/**
	 * The copy that is actually uploaded. It is replaced on each pass of the uploadImages loop.
	 */
	File newFile;
	String mPostUrl = null;
	HttpAsyncClient netClient = null;
	JSONObject uploadJson = null;
	/**
	 * Set from the server's "img_id" only on success, so a failure callback receives the previous
	 * id, or null if none has succeeded yet.
	 */
	String imgId = null;
	/**
	 * Source file of the most recently started upload. handleUploadResult copies whichever file
	 * this names when it runs.
	 */
	File currentFile = null;
	boolean uploading = false;
	final Runnable uploadDoneRunnable = new UploadDoneRunnable(this);
	protected ImageUploadLayout.ImageUploadCallback defaultUploadCallback = new DefaultUploadCallback(this);
	final Handler uploadHandler = new Handler();
	final Runnable uploadRunnable = new UploadRunnable(this);
	JSONObject postResult = null;

	/**
	 * Both start at 0 so that loadLocation can treat a near-zero sum of their magnitudes as "no
	 * fix" and fall back to stored values.
	 */
	double gpsLng = 0.0;
	double gpsLat = 0.0;
	String locAddr = null;

	/**
	 * Id of the first "huashuo_pd" channel, chosen in loadPindaoInfo, or null when there is none.
	 */
	public String pindaoId = null;
	PindaoInfoParser infoParser = null;
	PindaoInfoCacher pindaoCacher = null;
	ArrayList<PindaoInfo2> pindaoList = null;
	ArrayList<PindaoInfo2> huashuoList = null;
	CutImageLoader cutImageLoader = null;
	HttpRequester pdRequester = null;
	HttpRequester addRequester = null;
	HttpRequester newsRequester = null;
	HttpRequester opRequester = null;
	/**
	 * RefreshReceiver reads both modes to pick its action. A "save" broadcast resets both to
	 * INTO_TAB, while other refreshes reset only opMode.
	 */
	OpMode opMode = OpMode.INTO_ADD;
	OpMode opMode2 = OpMode.INTO_TAB;
	PindaoInfoCacher.LoadListener pindaoLoadListener = new PindaoLoadCallback(this);
	PindaoStatsUtil.StatsListener statsListener = new PindaoStatsCallback(this);
	/**
	 * Created while the activity is constructed on the main thread, so these no-argument Handlers
	 * post to the main looper.
	 */
	final Handler uiHandler = new Handler();
	final Handler delayHandler = new Handler();
	int resumeCount = 0;
	
	
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		this.setContentView(R.layout.posted_layout);

		// Only the first instance is recorded; a later instance leaves the existing reference in
		// place.
		if( AppCache.postedActivity == null)
			AppCache.postedActivity = this;
		
		initViews();

		// Runs after initViews has applied initSubject and initContent, so a non-blank draft
		// replaces that text. A blank or whitespace-only draft leaves the initial text.
		if( AppCache.draftSubject != null && AppCache.draftSubject.trim().length() > 0 )
			this.subjectEdit.setText(AppCache.draftSubject);

		if( AppCache.draftContent != null && AppCache.draftContent.trim().length() > 0 )
			this.contentEdit.setText(AppCache.draftContent);
		
		// Depends on prefStore, which initViews creates.
		initData();
		
	}
	
	private void initViews(){
		
		// Must exist before loadLocation, which falls back to coordinates stored in these
		// preferences.
		prefStore = new PrefStore(this);
		httpClient = new HttpAsyncClient(prefStore);
		netClient = new HttpAsyncClient(prefStore);
		
		// Runs before the location request below is built, so the request uses the loaded
		// coordinates, or 0.0 for both when nothing was found.
		loadLocation();
		
		this.imgMap = AppCache.imgMap;
		
		subjectEdit = (EditText) findViewById(R.id.posted_subject);
		contentEdit = (EditText) findViewById(R.id.posted_content);
		
		if( AppCache.initSubject != null)
			this.subjectEdit.setText(AppCache.initSubject);
		if( AppCache.initContent != null){
			this.contentEdit.setText(AppCache.initContent);
		}

        locAddrText = (TextView) findViewById(R.id.posted_loc_addr);
		inviteText = (TextView) findViewById(R.id.invite_fenx);
		
		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle( this.getResources().getString(R.string.dgc_pindao_op_new_post));
		titleLayout.setRetListener(new RetListener(this));
		
		LinearLayout menuLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.home_menu_layout1, null);
		
		ListView pindaoListView = (ListView) menuLayout.findViewById(R.id.home_menu_list1);

		// Asks for nearby places within radius 200 of gpsLng and gpsLat, with the reply handled by
		// CancelDialogListener.
		String url = "http://apis.juhe.cn/baidu/getLocate?key=YOUR_JUHE_API_KEY" +
				"&dtype=json&lng="+gpsLng+"&lat="+gpsLat+"&r=200&cid=&page=2&pnums=50";

		httpClient.get(url, new CancelDialogListener(this , url));

		locAddLayout = (RelativeLayout) findViewById(R.id.posted_loc_add);
		locAddLayout.setOnClickListener(new PostedEnterClickListener(this));
		
		pindaoLayout = (RelativeLayout) findViewById(R.id.posted_pindao);
		pindaoLayout.setOnClickListener(new PostedEnterAnimClickListener(this));
		
		Map<String,String> imgMap2 = new  HashMap<String,String>();
			for( Map.Entry<String,String> entry : imgMap.entrySet() ){
				Log.e("bbbbbb",entry.getKey() + "   " + entry.getValue());
				if( entry.getKey().equals("key") )
					continue;
				imgMap2.put(entry.getValue(), entry.getValue());
			}

        titleLayout.showOp(true, true);
        titleLayout.setOpText("发送", 18f, R.color.post_send);

		titleLayout.setOPListener(new MenuKeyListener(this));
		
		gridView = (MyGridView) this.findViewById(R.id.invite_gridview);
		gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The adapter copies the map's values at this moment and appends an "add" cell, so later
		// changes to the map are not picked up by this adapter.
		gridAdapter = new ImageGridAdapter(this,imgMap);
		gridView.setAdapter(gridAdapter); 

		gridView.setOnItemClickListener(new LoginTipsListener(this));
		
		TextView locText = (TextView) findViewById(R.id.posted_loc_addr);
		
		// handleUploadResult reports through uploadCallback, so it must be set before any upload
		// can finish.
		this.uploadCallback = defaultUploadCallback;
		
		// Runs NetworkTipsListener half a second after setup, on the main thread.
		new Handler().postDelayed(new NetworkTipsListener(this), 500);

	}

	/**
	 * Does nothing when AppCache.imgMap is null. For each key with no entry in
	 * AppCache.uploadedImgs, it makes a folder under external storage named by the month and day
	 * (format MM_dd) followed by a 10-character random string. It copies the image there under a
	 * fixed file name and starts its upload.
	 */
	public void  uploadImages(){
		String img_tmp = FileHelper.getSubPathOf(PostedActivity.this,"img_tmp");
		if(AppCache.imgMap != null ){
		    Toast.makeText(PostedActivity.this, "上传开始...",
				    	   Toast.LENGTH_SHORT).show();
			// Emptied at the start of every round, before any upload of this round begins.
			AppCache.uploadedList.clear();
			
			try {
				File.createTempFile("img_capture",".jpg",new File(img_tmp));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			final String uid1 = prefStore.getString("ibg_udid");
			final Set<String>  keys = AppCache.imgMap.keySet();
			final Map<String,String> images=AppCache.uploadedImgs;
			for (String string : keys) {
				// 只上传尚未上传过的图片，先复制到新建的临时目录
				if( images.get(string) == null){
					currentFile = new File(string);
					Log.e("上传文件：", string);
					String str = RandomUtil.randomString(10);
					String oldFileDir = Environment.getExternalStorageDirectory().getPath() + "/ss/149165_user.jpg";
					String newFileDir =  Environment.getExternalStorageDirectory().getPath() + "/" +
							new SimpleDateFormat("MM_dd").format(new Date()) + str;
					File aaa = new File(newFileDir);
					aaa.mkdir();
					newFile = new File(newFileDir + "/149165_user.jpg");
					Log.e("newFileDir目录：", oldFileDir+"  file:" + newFile.exists());
					// The folder was just created, so the target file normally does not exist yet.
					// It is created empty, and copyFile then fills it.
					if( !newFile.exists() ){
						try {
							boolean isok = newFile.createNewFile();
							Logger.log("PostedActivity-tag", "create file:" + 
									newFile.getAbsolutePath() + " ret:" + isok);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						FileHelper.copyFile(currentFile, newFile);
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy skips this image without uploading it. It stays absent
						// from uploadedImgs, so a later call tries it again.
						continue;
					}

					// The remote name is the uid plus "_user", so every image from one user is
					// sent under the same name. The original map key goes along to the reply
					// listener.
					uploadImage(uid1+"_user",newFile,uid1,string);
				}
			}						
			
		}
	}
	/**
	 * Resolves the upload URL from the comm_up_img_url resource, keeps it in mPostUrl, and sends
	 * the file as key + imgSuffix. For uid "u1" that name is "u1_user.jpg". The trailing arguments
	 * are name/value form fields: uid, then img_fmt set to "jpg".
	 */
	public void uploadImage(String key, File file,String uid,String string) {

		ServicePathManager pathMgr = new ServicePathManager(this);
		String url = pathMgr.buildUrl(R.string.comm_up_img_url);
		mPostUrl = url;
		Log.e("---mPostUrl---->", mPostUrl);
		netClient.uploadFile(url ,
					key +imgSuffix, file, 
					new EditTipsListener(this, string), 
					"uid",uid,"img_fmt","jpg");
	}

	/**
	 * Success needs a non-null reply whose "ret" is true. The grid is then redrawn and currentFile
	 * is copied into the cut-image cache folder under the returned id plus ImageConfig.IMG_SUFFIX.
	 * On failure, {"ret":false,"msg":"x"} gives the toast "图片上传失败！原因：x", while a null reply gives
	 * no reason. A missing "ret" or "msg" makes org.json throw, which ends in the catch and a
	 * failure callback.
	 */
	void handleUploadResult(){
		JSONObject result = this.uploadJson;
		try {
			if( result != null && result.getBoolean("ret") ){
				this.imgId = result.getString("img_id");
				gridAdapter.notifyDataSetChanged();
				if( currentFile != null && currentFile.exists() ){
					FileHelper.copyFile(currentFile, new File(FileHelper.getSubPathOf(this, cutImageLoader.cacheDir)
							+ "/" + this.imgId + ImageConfig.IMG_SUFFIX));
				}
				uploadCallback.onUploadResult(true, "upload success", this.imgId);
			} else {
				String msg;
				if( result != null ){
					msg = "原因：" + result.getString("msg");
				} else {
					msg = "";
				}
				Toast.makeText(this, "图片上传失败！" + msg, Toast.LENGTH_SHORT).show();
				uploadCallback.onUploadResult(false, msg, this.imgId);
			}
		} catch (Throwable e) {
			Logger.log("Uploading", "" + e.getLocalizedMessage());
			uploadCallback.onUploadResult(false, e.getLocalizedMessage(), this.imgId);
			e.printStackTrace();
		}
	}
	
	public void publishPost(String uid,String subject,
			String kind_id,String content,
			String img_id,String nm_post,boolean bAnonymous ){


		// Parameters are passed as alternating name/value pairs. PostRunnable receives uid,
		// content, subject and kind_id for handling the response.
		httpClient.postByResource(R.string.new_post_plus_url, new PostRunnable(this, uid, content, subject, kind_id), new Object[]{ "uid" , uid, "subject",subject , "kind_id",
				kind_id,"content",content,"img_id",0,"nm_post","yes"});

    }

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {

		switch (key) {
		case KeyEvent.KEYCODE_BACK:

			// Clearing before nulling also empties this.imgMap, which points to the same map
			// object. The grid adapter keeps its own copied list.
			AppCache.imgMap.clear();
			AppCache.imgMap = null;
			AppCache.uploadedImgs.clear();
			if(AppCache.prevActivity != null){
				AppCache.prevActivity.finish();
			}
			if(AppCache.draftSubject != null){
				AppCache.draftSubject = "";
				AppCache.draftSubject = null;
			}
			if(AppCache.draftContent != null){
				AppCache.draftContent ="";
				AppCache.draftContent = null;
			}
			// Finishes both the previous screen, when set, and this one, so the user does not
			// return to it.
			this.finish();
			
			
			break;
		}
		// Returns false for every key, including back after the screen has been finished.
		return false;

	}

	/**
	 * Each global is read in its own try, so a missing value leaves only that field unchanged. A
	 * null cast to Double throws when it is unboxed. If |lng|+|lat| is below 0.1 (for example 0.05
	 * and 0.03, summing to 0.08), stored strings are used instead, with non-numeric strings read
	 * as 0. The coordinates are replaced only when both strings are non-null, but locAddr is
	 * always taken from preferences in that case.
	 */
	void loadLocation(){
		SelnotiaApplication app = (SelnotiaApplication) getApplication();

		try {
			gpsLng = (Double) app.getGlobal( "gps_lng");
		} catch (Exception e) {
			Logger.log("PostedActivity-tag",""+(e!=null?e.getLocalizedMessage():"null"));
		}

		try {
			gpsLat = (Double) app.getGlobal( "gps_lat");
		} catch (Exception e) {
			Logger.log("PostedActivity-tag",""+(e!=null?e.getLocalizedMessage():"null"));
		}

		try {
			locAddr = (String) app.getGlobal( "loc_addr");
		} catch (Exception e) {
			Logger.log("PostedActivity-tag", ""+(e!=null?e.getLocalizedMessage():"null"));
		}

		if( Math.abs(gpsLng)+Math.abs(gpsLat) < 0.1){
			Logger.log("PostedActivity-tag", "from the selnotiaDb  get last gps_info!");
			String lng_str = prefStore.getString("gps_lng");
			String lat_str = prefStore.getString("gps_lat");

			double gps_lng = StringUtil.isNumber(lng_str) ? Double.parseDouble(lng_str) : 0;
			double gps_lat = StringUtil.isNumber(lat_str) ? Double.parseDouble(lat_str) : 0;
			locAddr = prefStore.getString("loc_addr");

			if( lng_str != null && lat_str != null ){
				gpsLng = gps_lng;
				gpsLat = gps_lat;
				// An address that is null, the text "null", or shorter than 3 characters is shown
				// as "未知地点".
				locAddr = (locAddr==null || 
						locAddr.equals("null") || locAddr.length() < 3) ? "未知地点" : locAddr;

				String line2 = locAddr+"("+StringUtil.format(gps_lng,2)
						+","+StringUtil.format(gps_lat,2)+")";

			}
		}

		String line2 = ((locAddr==null || 
				locAddr.equals("null") || locAddr.length() < 3) ? "未知地点" : locAddr)
				+"("+StringUtil.format(gpsLng,3)
				+","+StringUtil.format(gpsLat,3)+")";
	}

	
	//*********************频道相关
	public void initData(){
		// The receivers registered at the end of this method read opMode, so it is set before they
		// can fire.
		opMode = OpMode.INTO_TAB;

		pdRequester = new HttpRequester(prefStore);
		newsRequester = new HttpRequester(prefStore);
		newsRequester.setIgnoreRet(true); //忽略 ret返回值
		addRequester = new HttpRequester(prefStore);
		opRequester = new HttpRequester(prefStore);
		
		// Loads channel logos at 120x120. Its cacheDir is also where handleUploadResult places
		// copies of uploaded images.
		cutImageLoader = new CutImageLoader(this,120,120);

		AsyncJsonTask initTask = new AsyncJsonTask(new PostedSetupRunnable(this), 
				new InputValidator(this));
		initTask.execute(new String[0]);

		// Registered after the requesters exist, because RefreshReceiver can call loadPindaoNews,
		// which uses newsRequester.
		registerRefreshReceiver();
	  	registerLoginReceiver();
		
	}

	
	public void loadPindaoInfo(){
		
		// The first "huashuo_pd" channel becomes the default selection. With none, pindaoId is
		// null and both the label and selectMap show "请选择频道".
		huashuoList = this.filterByKind("huashuo_pd");
		AppCache.huashuoList = huashuoList;
		boolean hasPindao = huashuoList != null && !huashuoList.isEmpty();
		pindaoId = hasPindao?huashuoList.get(0).id:null;
		inviteText.setText(hasPindao?huashuoList.get(0).title:"请选择频道");
		AppCache.selectMap.put("selectPindao", hasPindao?huashuoList.get(0).title:"请选择频道");

		
		// Inflates a fresh menu into the fields and attaches the item listener to its list.
		menuLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.home_menu_layout1, null,false);
		pindaoListView = (ListView) menuLayout.findViewById(R.id.home_menu_list1);
		
		pindaoListView.setOnItemClickListener(new GridItemClickListener(this));
	}
	
	//频道菜单下拉相应
	public void onPindaoSelected(String pd_id){
	}
	
	//刷新显示个各频道最新的新闻数量
	boolean updatePindaoInfo(JSONObject j,String pd_id,int news_num,int readed_num, 
			String title,String logo, String bg){
		
		// Looks for the first huashuo-kind channel with the given id. The news and read counts are
		// always overwritten on a match. The return value is true only when title, logo or
		// location differ, and false when no channel matches.
		for(int i=0; i< pindaoList.size() ; i++){
			PindaoInfo2 pd = pindaoList.get(i);
			if( PindaoInfoParser.isHuashuoKind(pd.kind) ){
				if( pd.id == null || !pd.id.equals(pd_id))
					continue;

				pd.newsNum = news_num;
				pd.readedNum = readed_num;
				Logger.log("PostedActivity-tag", "info.news_num: " + news_num 
						);
				
				boolean bChanged = false;
				
				do{
					double lng1 = getDoubleValue(j,"lng");
					double lng2 = getDoubleValue(pd.location,"lng");
					
					double lat1 = getDoubleValue(j,"lat");
					double lat2 = getDoubleValue(pd.location,"lat");
					
					bChanged = true ;
					// The nested ifs clear bChanged only when title, logo and both coordinates all
					// match. A null title or logo on the stored channel therefore counts as a
					// change.
					if( pd.title != null && pd.title.equals(title) )
					if( pd.logo != null && pd.logo.equals(logo) )
					if( lng1 == lng2 && lat1 == lat2 ){
						bChanged = false ;
						break;
					}
				}while (false);
				
				
				if( bChanged ){
					if( title !=null )
						pd.title = title;
					
					// A new logo starts an asynchronous load. Its PindaoLogoCallback later
					// replaces the drawable set here with the loaded bitmap.
					if( logo != null ){
						pd.logo = logo;
						pd.logoDrawable = new ImageDrawable( cutImageLoader.loadImage(pd.logo,  
								new PindaoLogoCallback(pd)));
					}
					
					if(true){
						double lng1 = getDoubleValue(j,"lng");
						double lng2 = getDoubleValue(pd.location,"lng");
						
						double lat1 = getDoubleValue(j,"lat");
						double lat2 = getDoubleValue(pd.location,"lat");
						// Missing coordinates read as 0 through getDoubleValue, so a reply without
						// lng or lat can reset a stored location to 0. Errors from put are
						// ignored.
						if( lng1 != lng2 || lat1 !=lat2 ){
							try {
								pd.location.put("lng", lng1);
								pd.location.put("lat", lat1);
							} catch (Exception e) {
							}
						}
						
					}
				}

				return bChanged;
				
			}				
		}

		return false;
	}
	
	
	@Override
	public void onItemChanged(PindaoInfo2 p) {
		Logger.log("PostedActivity-tag",
				"into imageChanged:" + (p!=null ? p.title :null));
		refreshImages();
	}
	void refreshImages(){
		
		// Queued on newsRequester's handler rather than run inline, so the refresh happens after
		// the current callback returns.
		newsRequester.handler.post(new RefreshImagesRunnable(this) );

	}
	
	/**
	 * Returns 0 for a null object or key, a missing key, or a value org.json cannot read as a
	 * number. For example, {"lng":"abc"} gives 0. Callers cannot tell a missing value from a real
	 * 0.
	 */
	double getDoubleValue(JSONObject j,String key){
		double found = 0;
		
		do{
			if( j==null || key ==null)
				break;
			
			if( !j.has(key) )
				break;
			
			try {
				found = j.getDouble(key);
			} catch (Exception e) {
			}
		
		}while(false);
		
		return found;
	}

	void loadPindaoNews(){
		
		Logger.debug("PostedActivity-tag","into getPindaoNews!");
		
		RecordTouchListener gridLis = new RecordTouchListener(this);
		
		// The listener is set before the request, so RecordTouchListener handles the reply.
		newsRequester.setListener(gridLis);
		
		newsRequester.request(R.string.pindao_news_url, 
				new Object[]{ "uid", prefStore.getString("ibg_udid") }
		);		
		
	}

	/**
	 * Requires pindaoCacher to be set. Reloads the cached list, then rebuilds huashuoList through
	 * updatePindaoViews.
	 */
	public void refreshData(){
		Logger.debug("PostedActivity-tag", "into refreshData()");
		pindaoList = pindaoCacher.loadPindaoList();
		updatePindaoViews();
	}
	
	/**
	 * Always returns a new list, never null, which is empty when pindaoList is null. Because of ""
	 * + kind, filterByKind(null) matches channels whose kind is the string "null".
	 */
	public ArrayList<PindaoInfo2> filterByKind(String kind){
        ArrayList<PindaoInfo2> filtered = new ArrayList<PindaoInfo2>();
        
    	for( int i=0;  pindaoList != null &&  i<pindaoList.size(); i++){
    		PindaoInfo2 pd = pindaoList.get(i);
    		if( ("" + kind).equals(pd.kind) )
        		filtered.add( pd );
    	}
        
        return filtered;
	}
	
	public void updatePindaoViews(){

		huashuoList = this.filterByKind("huashuo_pd");
		AppCache.huashuoList = huashuoList;
		
		// Posted rather than run directly, so SaveDialogListener runs after the current call
		// returns.
		delayHandler.post(new SaveDialogListener(this) );
	}

	@Override
	public void onResume(){
		Logger.log("PostedActivity-tag", "onResume()");
		super.onResume();
		// Counts how many times the screen has been resumed.
		resumeCount++;
		if( pindaoCacher == null ){
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	void registerRefreshReceiver(){
		// The receiver compares incoming actions against refreshAction, so it is read before
		// registering.
		refreshAction = getResources().getString(R.string.pindao_list_need_refresh);
		IntentFilter filter = new IntentFilter(refreshAction);
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onDestroy(){
		Logger.log("PostedActivity-tag", "into onDestroy()");
		// unregisterReceiver throws if the receiver is not registered; the preview is released
		// in its own block either way.
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			((HuashuoMainImagePreview2) findViewById(R.id.post_img_preview)).release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Catches its own exception, so super.onDestroy is still reached if the login receiver was
		// never registered.
		unregisterLoginReceiver();
		super.onDestroy();
	}

	void registerLoginReceiver(){
		loginAction = getResources().getString(R.string.user_login_status_action);
		IntentFilter filter = new IntentFilter(loginAction);
		registerReceiver(loginReceiver, filter);
	}

	void unregisterLoginReceiver(){
		try {
			unregisterReceiver(loginReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the loaded logo on its channel. A null bitmap clears logoDrawable instead of keeping
	 * an older image.
	 */
	class PindaoLogoCallback implements ImageCallback{

		PindaoInfo2 pindao = null;
		
		public PindaoLogoCallback(PindaoInfo2 pd) {
			super();

			this.pindao = pd;
		}
		
		@Override
		public void onImageLoaded(Bitmap bmp) {
			if( pindao != null ){
				if( bmp == null )
					pindao.logoDrawable = null;
				else 
					pindao.logoDrawable = new ImageDrawable(bmp);
			}
		}
	}	
	
	
	class LoginStatusReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Ignores null and unrelated actions. On a login change it shows the cached list
			// first, then asks the server for a new one, and runs ListStateListener 100 ms later.
			do{
				
				if( action == null )
					break;
				
				if( !action.equals(loginAction) )
					break;
				
				refreshData();
				pindaoCacher.fetchNewPindaoList();//触发数据从服务器更新
				delayHandler.postDelayed( new ListStateListener(this), 100);
			}while(false);
			
		}

	}

	class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent != null ){
				String action = intent.getAction();
				if( action != null && action.equals(refreshAction) ){
					// The "op" extra chooses the action. "back" closes the screen. "save" stores
					// the list and resets both modes. Anything else refreshes when pindaoCacher is
					// set: with opMode and opMode2 both INTO_TAB and no op, loadPindaoNews runs.
					// If either mode is INTO_ADD, or op is "refresh", refreshData runs instead.
					String op = intent.getStringExtra("op");
					if( op != null && op.equals("back") ){
						onBackPressed();
					} else if( op != null && op.equals("save") ){
						pindaoCacher.savePindaoList();
						opMode = opMode2 = OpMode.INTO_TAB;
					} else {
						Logger.debug("PostedActivity-tag",
								"into onReceive,refresh! emOpFlag=" + opMode + " emOpFlag2=" + opMode2);
						if( pindaoCacher != null ){
							if( opMode != OpMode.INTO_ADD && opMode2 != OpMode.INTO_ADD
									&& (op == null || !op.equals("refresh")) ){
								if( opMode != OpMode.INTO_PD ){
									loadPindaoNews();
								} else {
									refreshImages();
								}
							} else {
								refreshData();
							}
							opMode = OpMode.INTO_TAB;
						}
					}
				}
			}
		}

	}

	
	/**
	 * register and unregister must be given these same instances, so they are created once per
	 * activity.
	 */
	BroadcastReceiver refreshReceiver = new RefreshReceiver();
	String refreshAction = null;

	
	String loginAction = null;
	BroadcastReceiver loginReceiver = new LoginStatusReceiver();
	

	/* 界面操作模式 */
	public enum OpMode{INTO_PD , INTO_PD2, INTO_ADD, INTO_TAB };	
	/**
	 * Its items are the map's values in iteration order, plus a trailing empty string for the
	 * "add" cell. notifyDataSetChanged only redraws this fixed list.
	 */
	class ImageGridAdapter extends BaseAdapter{
		private Context ctx;
		private List<String> items;
		private LayoutInflater inflater;
		
		
		public ImageGridAdapter(Context ctx,Map<String, String> imgMap) {
			super();
			this.ctx = ctx;
			this.items = new ArrayList<String>();
			for( Map.Entry<String,String> entry : imgMap.entrySet() ){
				items.add(entry.getValue());
				Log.e("----ssss--11--ssss----",entry.getValue());
			}

			// The empty string contains no "/", so getView draws the add icon for this last cell.
			items.add("");
			this.inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A value containing "/" is treated as a file path and loaded into a rounded 120x120
		 * image; any other value gets the add icon. The badge then shows a button when
		 * uploadedImgs holds the value, an animated GIF when it is only in imgMap, and neither
		 * otherwise.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View itemView;
			
			if (convertView == null) {
				itemView = inflater.inflate(R.layout.gridview_item,
						null);
			} else {
				itemView = convertView;
			}
			
			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.gridview_imgview);
		Log.e("长度：",items.size() + "");
		Log.e("imgUrls.get("+position+")",items.get(position)+ "");
		if( items.get(position).indexOf("/") >=0){
			Bitmap bmpLogo 
			= selnotia.log.BitmapUtil.loadBitmap(items.get(position),
					120, 120,
					selnotia.log.BitmapUtil.ScaleMode.FIT);
			Bitmap roundBmp 
			= selnotia.fromzjtxpost.util.BitmapUtil.toRoundCorner(bmpLogo, 120, 120);
			bmpLogo.recycle();
			imageView.setImageBitmap(roundBmp);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
		}else{
			Bitmap bmpLogo = BitmapFactory.decodeResource(getResources(), R.drawable.add_ico);
			Bitmap roundBmp 
			= selnotia.fromzjtxpost.util.BitmapUtil.toRoundCorner(bmpLogo, 120, 120);
			bmpLogo.recycle();
			imageView.setImageBitmap(roundBmp);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
		}
			
			final ImageButton btn 
			= (ImageButton) itemView.findViewById(R.id.gridview_imgbtn);
			
			// Hidden first because a recycled row may still show the button from its previous
			// position.
			btn.setVisibility(View.GONE);

			 MyGifView myGifView
				= (MyGifView) itemView.findViewById(R.id.gridview_imgbtn2);
			// 已上传的显示按钮，等待上传的显示GIF
			
			if(  AppCache.uploadedImgs.get(items.get(position)) != null ){
				btn.setVisibility(View.VISIBLE);
				myGifView.setVisibility(View.GONE);

			} else if( AppCache.imgMap.get(items.get(position)) != null && AppCache.uploadedImgs.get(items.get(position)) ==  null){
				myGifView.setVisibility(View.VISIBLE);
				btn.setVisibility(View.GONE);
			} else {
				myGifView.setVisibility(View.GONE);
			}
			
			return itemView;
		}

	}
	
	
	/**
	 * Lists channels, reusing row views through a ViewHolder stored as the view's tag. Logo and
	 * title are updated only when the channel's values are non-null.
	 */
	class PindaoAdapter extends BaseAdapter{

		private ArrayList<PindaoInfo2> items;
		private Context ctx;
		LayoutInflater inflater;
		PindaoInfoParser infoParser = null;
		
		
		public PindaoAdapter(Context ctx,ArrayList<PindaoInfo2> items) {
			super();
			this.ctx = ctx;
			this.items = items;
			
			this.inflater = LayoutInflater.from(ctx);
			
		}


		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View showView;
			ViewHolder  vHolder;
			
			PindaoInfo2 p
				  = (PindaoInfo2) items.get(position);
			
			if (convertView == null) {
				showView = inflater.inflate(R.layout.zjtx_pd_item,null);
				
				vHolder = new ViewHolder();
				vHolder.logo = showView.findViewById(R.id.pd_logo);
				vHolder.title = (TextView)showView.findViewById(R.id.pd_title);
				vHolder.pindao = p;
				

				showView.setTag(vHolder);
			} else {
				showView = convertView;
				vHolder = (ViewHolder)showView.getTag();
			}
			
			if( p.logoDrawable != null )
				vHolder.logo.setBackgroundDrawable(p.logoDrawable);
			
			if( p.title != null )
			vHolder.title.setText((p!=null)
					?(""+p.title):"");
			
			return showView;
		}
		
		/**
		 * Caches the row's child views so findViewById runs only when a row is inflated.
		 */
		public class ViewHolder  {
			
			public View logo;
			public TextView title = null;
			public PindaoInfo2 pindao;
			
		}
		
	}	

	
}
