/*
 * A share screen that sends an invitation to the app through ShareSDK's OnekeyShare. Without the
 * share_app launch extra, it first builds a PindaoInfoCacher, loads and saves its list, and sends
 * the same three refresh broadcasts as the registration screen. doShare fills OnekeyShare with the
 * app name, a link, an image URL and the text from the edit field, or a default text when that is
 * short, and shows the share UI in single mode. A result for request 1000 brings up a dialog
 * asking whether to close the page.
 */
package selnotia.basic;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eltevio.dgc.ImageUrlBuilder;

import selnotia.image.CutImageLoader;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.widget.CSShareLayout;
import selnotia.widget.MessageDialog;

public class UserRegistShareAppActivity extends SelnotiaBaseActivity implements CSShareLayout.PortalInfoProvider{
	/**
	 * Set to this in onCreate and used as the context when building the logo image URL.
	 */
	Context activityContext ;
	EditText contentEdit = null;
	View shareButton = null ; 
	View cancelButton = null ; 
	TextView titleView = null ; 
	OnekeyShare oneKeyShare = null ; 
	
	/**
	 * Non-null only when the screen was not opened in share-app mode; notifyDataChanged checks
	 * this.
	 */
	PindaoInfoCacher pindaoLoader = null ;
	boolean shareAppMode = false ;

	/**
	 * Created along with the instance, so it already exists when onCreate passes it to
	 * PindaoInfoCacher.
	 */
	PindaoInfoCacher.PindaoListListener loaderCallback = new ShareLoaderCallback(this) ;
    final Handler  handler = new Handler();
    
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.user_share_app) ;
			    
			activityContext = this ; 
			Intent launchIntent = this.getIntent() ;
	        // A missing extra defaults to false, which takes the list-loading path.
	        shareAppMode = launchIntent.getBooleanExtra("share_app",false) ;
			if (!shareAppMode){
                CutImageLoader imageLoader = new CutImageLoader(this,
                                            120,120);
		        pindaoLoader = new PindaoInfoCacher (this,this.kvStore,imageLoader,false,loaderCallback,null) ;
				// Runs before initViews, which is fine because notifyDataChanged touches no views.
				notifyDataChanged() ;			
			}
	        initViews() ;
	}
	 
	 void initViews(){
		 titleView = (TextView)findViewById(R.id.share_title);
		 // Only share-app mode replaces the title; otherwise the layout's own text stays.
		 if (this.shareAppMode){
			 titleView.setText(this.getString(R.string.app_name));
		 }
		 contentEdit = (EditText)findViewById(R.id.share_content);
		 shareButton = findViewById(R.id.share_btn);
		 cancelButton = findViewById(R.id.cancel_btn);
		 shareButton.setOnClickListener(new ShareClickListener(this)) ;
		 cancelButton.setOnClickListener(new ShareCancelClickListener(this)) ;
	 }
	 
	 /**
	  * Without a loader this does nothing. Otherwise the list is loaded, then saved, then the
	  * three refresh broadcasts go out.
	  */
	 void notifyDataChanged(){
		 if (this.pindaoLoader != null){
			this.pindaoLoader.loadPindaoList() ;
            this.pindaoLoader.saveUserList();
            Intent refIntent = new Intent(this.getString(R.string.pindao_list_need_refresh));
            refIntent.putExtra("op", "refresh");
            this.sendBroadcast(refIntent);
            
            this.sendBroadcast(new Intent(this.getString(R.string.user_login_status_action)));
            
            Intent refIntent3 = new Intent(this.getString(R.string.user_friends_view_action));
            refIntent3.putExtra("op", "refresh");
            this.sendBroadcast(refIntent3);
		 }
	 }
	 
	 void shareApp(){
		 String content = contentEdit.getText().toString() ; 
		 
		 if (content == null || content.length() <= 10){
			 this.getResources().getString(R.string.share_friend_info) ;
		 }
		 
		 // No platform, not silent, and single mode, so doShare opens the share UI.
		 this.doShare(null, false, true);
	 }	

	 @Override
	 public void onActivityResult(int requestCode,
		       int resultCode, Intent data)   {
		Logger.debug(TAG, "requestCode:"+requestCode+" ret:"+resultCode);
		// Only request code 1000 is handled. Its dialog has one button with id 1, handled by
		// CloseShareDialogListener.
		if (requestCode == 1000){
			MessageDialog.create(this).setMessage("是否关闭分享页面？").
			  addButton("关闭", 1,new CloseShareDialogListener(this)).show();
		}
	 }
	 
	/**
	     * 通过 OnekeyShare 分享本应用
	     */
		public void doShare(String platform,boolean silent, boolean singleMode) {   
			// The SDK is initialised on every call, using the key from resources.
			ShareSDK.initSDK(this,getResources().getString(R.string.shard_sdk_key));
	        OnekeyShare oneKeyShare = new  OnekeyShare();
            oneKeyShare.setCallback(new ShareResultCallback(this));
	        // title标题
	        oneKeyShare.setTitle(this.getString(R.string.app_name)+"非常有意思，分享给朋友");
	        // titleUrl 跳转链接
	        oneKeyShare.setTitleUrl(ImageUrlBuilder.buildUrl(this, R.string.more_info_url));
	        // text是分享文本
	        String message = contentEdit.getText().toString() ;
	        com.ixmerel.tools.util.Logger.debug(message.length()+"body:"+message);
	        // Text of 10 characters or fewer is replaced with the default share text. For example,
	        // "hello!" (6 characters) is replaced, while an 11-character message is kept.
	        if (message == null || message.length() <= 10){
	        	message = this.getResources().getString(R.string.share_friend_info) ;
	        }
	        oneKeyShare.setText(message);
	        //分享网络图片
	        String imgIdStr = this.getString(R.string.app_logo_id) ;
	        String imagePath=ImageUrlBuilder.buildUrl(this.activityContext,R.string.comm_cut_img_url, imgIdStr);
	        // The image URL is set only when the logo id resource is non-null.
	        if (imgIdStr != null){
	        	//挂在服务器上的图片
	        	oneKeyShare.setImageUrl(imagePath);
	        }
	        // The same link as titleUrl.
	        oneKeyShare.setUrl(ImageUrlBuilder.buildUrl(this, R.string.more_info_url));
	        oneKeyShare.setComment(this.getString(R.string.share_friend_info));
	        oneKeyShare.setSite(this.getString(R.string.app_name));
	        oneKeyShare.setVenueName(this.getString(R.string.app_name));
	        oneKeyShare.setVenueDescription(this.getString(R.string.app_desc));
	        // 是否直接分享
	       oneKeyShare.setSilent(silent);
	        // A platform is set only when one is given; shareApp passes null.
	        if (platform != null)
	           oneKeyShare.setPlatform(platform);
	        oneKeyShare.setShareContentCustomizeCallback(new UserRegistShareAppShareCallback(this));
			// Adds an extra entry labelled "more platforms" with the share_more drawable;
			// MoreShareLogoClickListener handles its clicks.
			oneKeyShare.setCustomerLogo(BitmapFactory.decodeResource(this.getResources(), R.drawable.share_more), "更多平台", new MoreShareLogoClickListener(this));

	        // 启动分享GUI
	        if (singleMode)
	           oneKeyShare.show(this);
		}
	 
	/**
	 * Always returns null, so users of the PortalInfoProvider interface get no portal info from
	 * this screen.
	 */
	@Override
	public PortalInfo getPortalInfo() {
		return null  ; 
	}
}
