/*
 * Settings screen: it builds the title, binds each row to its own listener object constructed with
 * this activity, and shows the avatar and name read from kvStore. The login state decides whether
 * tapping the user area opens the user's home or the login screen, and onResume re-reads it. The
 * hidden app-news row is shown only when the user status from NotifyCenter reports an app_ver
 * higher than the version string resource. Methods such as confirmClearImgCache and
 * checkNetworkAndUpgrade open the dialogs for the matching actions.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmerel.tools.widget.CustomTitleLayout;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.basic.MoreInfoActivity;
import selnotia.basic.UserRegistShareAppActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.BitmapCache;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.log.Logger;
import selnotia.log.NetworkUtil;
import selnotia.widget.DialogUtil;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleLayout;
import selnotia.widget.UpdateDialog;

import org.json.JSONObject;

public class HuashuoSettingActivity extends SelnotiaBaseActivity {


	public String TAG = "HuashuoSettingActivity-TAG";
	
	ImageView avatarView = null;
	TextView nameView = null;

	View userInfoView = null;
	View appNewsView = null;
	View shareView,  checkUpdateView, clearImgCacheView,clearAudioCacheView;
	View protocolView, moreInfoView;
	

	CheckBox downImgCheckBox = null;
	
	String userName;
	/**
	 * A value of null or "0" means no avatar, and loadAvatar then uses the nm drawable.
	 */
	String userImgId = "0";
	
	AvatarLoader imageLoader = null;

	TitleLayout titleLayout = null;

	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.huashuo_setting);

		imageLoader = new AvatarLoader(this);
		imageLoader.defaultResId = R.drawable.nm;
		
		initTitle();
		
		bindViews();
		refreshUserInfo();
		
		checkUpdate();
	}

	void initTitle() {
		CustomTitleLayout customTitleLayout = (CustomTitleLayout) findViewById(R.id.custom_title_layout);
		customTitleLayout.setTitleText("设置");

		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("  设置");
		
		// The user_start extra decides which title buttons appear; without it, the return button
		// is also updated.
		boolean userStart = this.getIntent().getBooleanExtra("user_start", false);
		if(userStart){
			titleLayout.showButtons(true,false,true);
		}else {
			titleLayout.showButtons(false,false,true);
		}
		titleLayout.setRefreshListener(new SettingsClickListener(
				this));
		if(!userStart) {
			titleLayout.updateRetButton();
		}
	}

	void bindViews() {
		avatarView = (ImageView) findViewById(R.id.touxiang);
		nameView = (TextView) findViewById(R.id.name);

		this.userInfoView = this.findViewById(R.id.user_info_area);
		
		this.shareView = this.findViewById(R.id.share);
		this.shareView.setOnClickListener(new SettingsShareClickListener(
				this));

		this.checkUpdateView = this.findViewById(R.id.check_update_area);
		this.checkUpdateView.setOnClickListener(new SettingsCheckUpdateClickListener(
				this));
		
		this.clearImgCacheView = this.findViewById(R.id.clear_img_cache);
		this.clearImgCacheView.setOnClickListener(new SettingsClearImageCacheClickListener(
				this));
		
		this.clearAudioCacheView = this.findViewById(R.id.clear_audio_cache);
		this.clearAudioCacheView.setOnClickListener(new SettingsClearAudioCacheClickListener(
				this));
				
		this.protocolView = this.findViewById(R.id.user_protocol_tips) ;
		protocolView.setOnClickListener(new UserProtocolClickListener(this));

		this.moreInfoView = this.findViewById(R.id.more_info_area);
		this.moreInfoView.setOnClickListener(new SettingsMoreInfoClickListener(
				this));
		
		downImgCheckBox = (CheckBox) findViewById(R.id.phone_down_img_checkbox);
		
		// The checkbox starts from the setting currently stored in BitmapCache.
		boolean enabled = new BitmapCache(this).isNetworkImgEnabled();
		
		downImgCheckBox.setChecked(enabled);
		downImgCheckBox
				.setOnClickListener(new SettingsToggleClickListener(this));

		this.appNewsView = this.findViewById(R.id.app_news);
		// Stays hidden unless showUpdateTip finds a newer version.
		this.appNewsView.setVisibility(View.GONE);
	}

	void refreshUserInfo() {
		this.userName = kvStore.getValue("user-name");
		// A null name becomes an empty string, so setText never receives null.
		this.userName = this.userName == null ? "" : this.userName;

		this.udid = kvStore.getValue("ibg_udid");
		
		this.userImgId = kvStore.getValue("user-img-id");
		
		if (this.isLoggedIn()) {
			this.loadAvatar();

			this.nameView.setText(this.userName);
			
			this.userInfoView.setOnClickListener(new OpenUserHomeClickListener(this));
		} else {
			this.avatarView.setBackgroundResource(R.drawable.nm);
			this.nameView.setText(this.getString(R.string.user_unlogin_tips));
			
			this.userInfoView.setOnClickListener(new OpenLoginClickListener(this));
		}
	}

	/**
	 * Counts as logged in only when login_phone exists and equals the stored ibg_udid value; the
	 * udid field is refreshed as a side effect.
	 */
	boolean isLoggedIn() {
		String loginPhone = kvStore.getValue("login_phone");
		udid = kvStore.getValue("ibg_udid");

		Logger.log(TAG,
				"udid:" + loginPhone + " ibg_udid:" + udid);

		return loginPhone != null
				&& loginPhone.equals(udid);

	}

	/**
	 * Wraps whatever loadImage returns right away in an ImageDrawable, and AvatarCallback sets the
	 * background again once the bitmap is loaded.
	 */
	void loadAvatar() {
		Drawable cachedImage = null;

		if (userImgId != null && !userImgId.equals("0")) {

			cachedImage = new ImageDrawable(
					this.imageLoader.loadImage(this.userImgId, new AvatarCallback(
							avatarView)));
		} else {
			cachedImage = this.getResources().getDrawable(
					R.drawable.nm);
		}

		if (cachedImage != null) {
			this.avatarView.setBackgroundDrawable(cachedImage);
		}
	}
	
	/**
	 * Does nothing if either the view or the bitmap is null, so a failed load leaves the current
	 * background in place.
	 */
	public class AvatarCallback implements ImageCallback {

		View imageView = null;

		public AvatarCallback(View imgView) {
			this.imageView = imgView;
		}

		@Override
		public void onImageLoaded(Bitmap bmp) {
			if (imageView != null && bmp != null) {
				ImageDrawable drawable = new ImageDrawable(
						bmp);

				this.imageView.setBackgroundDrawable(drawable);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-reads user info so that a login or logout made on another screen shows when the user
		// comes back.
		this.refreshUserInfo();
	}

	void checkUpdate() {
		this.showUpdateTip(NotifyCenter.getUserStatus(this));
	}

	/**
	 * Compares app_ver with the version string resource parsed as an int; for example, 12 against
	 * 11 shows the row. A missing key or a non-numeric resource throws, the exception is printed,
	 * and the row stays hidden.
	 */
	void showUpdateTip(final JSONObject newsJson) {
		
		if(newsJson==null){
			return;
		}
		
		try {
			int newVer = newsJson.getInt("app_ver");
			
			Logger.log(TAG, "user-status-app-ver:"+newVer);
			
			int verInt = Integer
					.parseInt(this.getString(R.string.version));

			if (newVer > verInt) {
				this.appNewsView.setVisibility(View.VISIBLE);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	
	void openShareApp(){
		String link = this.getResources().getString(R.string.share_friend_info);
		
		Intent intent = new Intent(this,UserRegistShareAppActivity.class);
		intent.putExtra("share_app", true);
		this.startActivity(intent);
	}

	/**
	 * The loading dialog is created up front and handed to the listener attached to button 1 of
	 * the confirm dialog.
	 */
	void confirmClearImgCache() {
		DialogUtil loadDialog = DialogUtil.create(
				this, null);

		MessageDialog.create(this)
				.setTitle("确定清除图片缓存？")
				.setMessage(this.getResources()
						.getString(R.string.clear_cache_tips))
				.setButton(
						1,
						new ClearImageCacheClickListener(
								this, loadDialog)).show();
	}
	
	/**
	 * Same flow as the image-cache confirm, but it uses the audio text and
	 * ClearAudioCacheClickListener.
	 */
	void confirmClearAudioCache() {
		DialogUtil loadDialog = DialogUtil.create(
				this, null);

		MessageDialog.create(this)
				.setTitle("确定清除语音缓存？")
				.setMessage(this.getResources()
						.getString(R.string.clear_audio_cache_tips))
				.setButton(
						1,
						new ClearAudioCacheClickListener(
								this, loadDialog)).show();
	}
	
	void openMoreInfo() {
		Intent intent = new Intent(this, MoreInfoActivity.class);
		this.startActivity(intent);
	}

	void shareApp() {
		openShareApp();
	}

	void setPhoneDownImg(boolean enabled) {
		this.imageLoader.setNetworkImgEnabled(enabled);
	}

	void checkNetworkAndUpgrade() {

		int connectionType = NetworkUtil
				.getNetworkType(this);
		// A network type of -1 is treated as no connection and offers a button that opens wireless
		// settings; otherwise UpdateDialog checks against the version string resource.
		if (-1 == connectionType) {
			MessageDialog.create(this).setTitle("无法联网")
					.setMessage("无法联网，请设置网络连接")
					.addButton("设置", 1, new WirelessSettingsClickListener(this))
					.show();

		} else {
			UpdateDialog updateDialog = new UpdateDialog(
					requestHelper);

			updateDialog.checkVersion(Integer
					.parseInt(this.getString(R.string.version)));
		}
	}

}
