/*
 * Shows one channel, identified by the kind_id extra: its name, description, logo, audio clip and
 * status flags, plus a follow button. onCreate sets up the image loader and the channel cacher,
 * then works out whether the channel is already followed. It then builds the title and views, and
 * loadInfo requests the channel data by id. InfoRequestCallback delivers the response to
 * onInfoLoaded, which either shows an error with a retry button or passes the object to showInfo
 * to fill the views.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.net.HttpAsyncClient;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.CommTextView;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

public class LbbsViewActivity extends SelnotiaBaseActivity {
	
	public String logTag = "LbbsViewActivity-TAG";
	
	CommTextView descView;

	ImageView logoView = null;
	CommTextView nameView = null;
	AudioPlayLayout audioPlay = null;
	
	View backButton = null;
	Button joinButton = null;
	
	/**
	 * statusIds, statusBoxes, statusChecked and statusBits are parallel arrays: box i shows bit
	 * statusBits[i] of the k_status value.
	 */
	int[] statusIds = {R.id.nm_status,R.id.img_status, R.id.audio_status };
	CheckBox[] statusBoxes = new CheckBox[statusIds.length];	
	boolean[] statusChecked = new boolean[statusIds.length];
	
	/**
	 * k_status 5 has bits 1 and 4 set, so the first and third boxes are checked and the second is
	 * not.
	 */
	int[] statusBits = {1,2, 4};	
	
	String imgId = "0";
	String kindId = "0";	
	
	String kind = null;
	String desc = null;
	
	double lng = 0;
	double lat = 0;
	
	String addr = null;
	
	Drawable defaultLogo = null;
	
	CutImageLoader imageLoader = null;
	
	LinearLayout loadingLayout = null;
	TextView loadText = null;
	View loadResult = null;
	TextView retInfo = null;
	View refreshButton = null;
	
    // ----------------------------------------------
	
    PindaoInfoParser pindaoHelper = null;    
    PindaoInfoCacher pindaoCacher = null;    
    
    Bundle savedState = null;
    
    /**
     * Set to 1 while a request is pending; onInfoLoaded sets it back to 0 only on success.
     */
    int requestState = 0;
    
    boolean joined = false;

	TitleLayout titleLayout = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	
		setContentView(R.layout.pindao_huashuo_view);

		savedState = savedInstanceState;
		
		// Logos are requested through a 200 by 200 cut-image loader, which the cacher below also
		// uses.
		imageLoader = new CutImageLoader(this, 200, 200);
		defaultLogo = getResources().getDrawable(R.drawable.shop_service_g_1);
		
		pindaoCacher = new PindaoInfoCacher(this, this.kvStore , imageLoader , false , null, null);
    	
		pindaoHelper = new PindaoInfoParser(this);   	

        final Intent intent = getIntent();
       	kindId = intent.getStringExtra("kind_id")	;   
       	
       	// Must run before initViews, which picks the follow button's text from joined. A
       	// non-negative index in the "huashuo_pd" list means the channel is already followed.
       	joined = pindaoCacher.indexOfItem(kindId, "huashuo_pd") >= 0 ;
       	
       	initTitle();
    	
		initViews();
		
		loadInfo();
    }
    
    
    void initTitle(){
  	   titleLayout = (TitleLayout)findViewById(R.id.title_area);
  	   	   
  	   titleLayout.setTitle("查看话说频道");
  	   titleLayout.setRefreshListener(new ViewTitleRefreshListener(this));
  	   titleLayout.showButtons(true, false, true);    	   
    }        
    
    
    void initViews() {
    	
    	logoView = (ImageView) findViewById(R.id.logo);
    	
    	nameView = (CommTextView)findViewById(R.id.name); 
    	descView = (CommTextView)findViewById(R.id.desc); 
    	
    	audioPlay = (AudioPlayLayout)findViewById(R.id.audio_play);
    	// Starts with audio id "0" and length 0 until the channel data supplies the real clip.
    	audioPlay.setAudio("0", 0L);
    	
        backButton  =  findViewById(R.id.back);        
        backButton.setOnClickListener(new LbbsViewBackClickListener(this));   
        
        joinButton = (Button)findViewById(R.id.not_join);
        joinButton.setOnClickListener(joinListener);
        joinButton.setText(joined ? "取消关注" : "关注");
            	
        
    	// The boxes are reset and disabled, so they only display status. The reset happens before
    	// the listener is attached, so it does not reach StatusCheckListener, but the state
    	// changes made in showInfo do.
    	for(int i = 0 ; i < statusIds.length; i++){            
            statusBoxes[i] = (CheckBox)findViewById(statusIds[i]);            
            statusBoxes[i].setChecked(false);
            statusBoxes[i].setEnabled(false);
            
            statusBoxes[i].setVisibility(View.VISIBLE);
            
            statusBoxes[i].setOnCheckedChangeListener(new StatusCheckListener(this,i));
        }          
    	        
        loadingLayout = (LinearLayout)findViewById(R.id.loading);
        loadText = (TextView)findViewById(R.id.loadText);
        loadResult = findViewById(R.id.load_result);
        retInfo = (TextView)findViewById(R.id.ret_info);
        refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new LbbsViewRefreshClickListener(this));
    }
	
    /**
     * Created when the activity is constructed, before onCreate, so initViews can attach it.
     */
    View.OnClickListener joinListener = new FollowClickListener(this);	
    
    
    JSONObject info = null;
    
    boolean infoLoading = false;    

    /**
     * Stores the object first. The first try block returns on any missing field, leaving the
     * status boxes and the follow button as they were.
     */
    void showInfo(JSONObject object) {
    	
    	info = object;
    	
		if(object != null){
    		
    		try {    			
    			kind = object.getString("kind");
    			desc = object.getString("desc"); 
    			
    			nameView.setText("" + object.getString("kind"));
    			descView.setText("" + object.getString("desc"));			    		      		      		    
			    
			    imgId = object.getString("img_id"); //logo 图像ID
			    
			    loadLogo();
			    
			    String audioId = object.getString("audio_id");
			    long audioLen = object.getLong("audio_len"); 
			    
			    audioPlay.setAudio(audioId,audioLen);
			    
			    // The follow button is shown only after every field above has been read.
			    joinButton.setVisibility(View.VISIBLE);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		return;
	    	}
	    	
	    	try {    			 
			    // A missing k_status is swallowed here, and the boxes keep their current state.
			    int status = object.getInt("k_status"); // 状态同步到界面
			    
			    for(int i = 0 ; i < statusBits.length; i++){
			    	statusChecked[i] = (statusBits[i] & status) > 0 ;			    	
			    	statusBoxes[i].setChecked(statusChecked[i]);
			    }
	    	} catch (Exception e) {
	    	}		    	
		}		    		    
    }
	
	JSONObject pendingInfo = null;
	
	final Handler handler = new Handler();
	
    final Runnable updateRunnable = new InfoUpdateRunnable(this);
    
    void loadInfo(){
    	
    	// A second call while a request is running is ignored.
    	if(infoLoading){
    		return;
    	}
    	
    	infoLoading = true;
 
    	requestState = 1;
    	
        loadingLayout.setVisibility(View.VISIBLE);
        loadResult.setVisibility(View.GONE);
		
    	new HttpAsyncClient( kvStore).postByResource(
    		R.string.bbs_info_url,new InfoRequestCallback(this),
    		new Object[]{"id", kindId}
    		);  
    }
    
    void onInfoLoaded(JSONObject jo) {    	
    	try{
	        // A null response or ret false shows the failure text and the retry button; the
	        // server's msg is added when there is a response.
	        if (jo == null || !jo.getBoolean("ret")) {
	        	String msg = jo != null ? ( "原因:" + jo.getString("msg")) : "";
	        	
	        	retInfo.setText("获取话说频道信息失败." + msg);
        		
	        	loadResult.setVisibility(View.VISIBLE);
	        } else {
	        	showInfo(jo);
	        	
	        	loadResult.setVisibility(View.GONE);
	        	
	        	requestState = 0 ;
	        }
        }catch(Exception e){
        	// JSON errors fall back to the same failure display, without a reason.
        	e.printStackTrace();
        	retInfo.setText("获取话说频道信息失败.");
        	loadResult.setVisibility(View.VISIBLE);
        }    	
    }    
	
	@Override
	public void onPause() { 
		super.onPause();
		// Resets the audio player when the screen leaves the foreground.
		audioPlay.resetPlayer();
	}
    
    void loadLogo() {
		
        Drawable drawable = null;
        
        // A null or "0" logo id uses the bundled default. Otherwise the background is set at once
        // from loadCutImage's return value and replaced when BackgroundLoadCallback receives the
        // bitmap.
        if (imgId == null || imgId.equals("0")) {
        	drawable = defaultLogo;
        } else {
            drawable = new ImageDrawable(imageLoader.loadCutImage(imgId, new BackgroundLoadCallback(logoView)));
        }

        if(drawable != null)
        	logoView.setBackgroundDrawable(drawable);
    }
    
    public class BackgroundLoadCallback implements ImageCallback {
        View view = null;

    	
    	public BackgroundLoadCallback(View view_) {
    		view = view_;
    	}

        @Override
        public void onImageLoaded(Bitmap image) {
        	// A failed download (a null bitmap) keeps the current background.
        	if(view != null && image != null){
        		    
        		view.setBackgroundDrawable(new ImageDrawable(image)); 
        	}
        }
	}      
}
