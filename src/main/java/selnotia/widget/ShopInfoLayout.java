/*
 * Shows a shop's logo, name, notice and address in an inflated widget. Values either come in
 * through setShopInfo or are fetched: setShopId posts a shop-info request with a callback holding
 * this layout, and parseShopInfo copies the JSON held in shopInfo into the fields. Both paths go
 * through updateViews, which reloads the logo and pushes the texts into the views.
 */
package selnotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.image.ImageDrawable;
import selnotia.image.ShopImageLoader;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.store.PrefStore;

import org.json.JSONObject;

public class ShopInfoLayout extends LinearLayout {
	public static String logTag = "ShopInfoLayout-TAG";
	protected Context context = null;
	protected String shopId, logoId, shopName, notice, address, extraInfo;
	protected TextView shopNameView, noticeView, addressView;
	protected ImageView logoView = null;
	OnLogoLoadedListener logoCallback = null;
	ShopImageLoader logoLoader = null;
	public ShopInfoLayout(Context context) {
		super(context);
		init(context);
	}

	public ShopInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.shop_info_widget, this,
				true);
		logoView = (ImageView) findViewById(R.id.logo);
		// clickListener is set by a field initializer, and these run before the constructor body,
		// so it is already assigned when init runs.
		logoView.setOnClickListener(clickListener);
		shopNameView = (TextView) findViewById(R.id.shop_name);
		noticeView = (TextView) findViewById(R.id.shop_notice);
		addressView = (TextView) findViewById(R.id.shop_addr);

		logoLoader = new ShopImageLoader(context);

		// The placeholder ids are "0" and the texts are null, which updateViews turns into empty
		// strings.
		setShopInfo("0", "0", null, null, null, null);
	}

	public static interface OnLogoLoadedListener {
		public void onLogoLoaded(Bitmap logo);
	}

	public void setShopInfo(String shopId, String logoId, String name,
			String extraInfo, String notice, String address) {
		this.shopId = shopId;
		this.logoId = logoId;
		this.shopName = name;
		this.notice = notice;
		this.address = address;
		this.extraInfo = extraInfo;
		updateViews();
	}
	
	public void setShopId(String shopId){
		this.shopId = shopId;
		getShopInfo();
	}
	
	public void setLoadLogoCallback(OnLogoLoadedListener cb){
		this.logoCallback = cb;
	}
	
	void updateViews() {
		getLogo();
		
		// Nulls are replaced with "" in the fields themselves, so later reads of these fields also
		// see empty text.
		if(this.shopName == null)
			this.shopName = "";
		if(this.notice == null)
			this.notice = "";
		if(this.address == null)
			this.address = "";

		shopNameView.setText(this.shopName);
		noticeView.setText(this.notice);
		addressView.setText(this.address);
		
		((ImageViewComm) logoView).setImageUrl(this.logoId, true);
	}
	
	void getLogo(){
		// If the loader returns a bitmap right away, it becomes the logo background; on null
		// nothing is set here, and LogoLoadListener receives this layout.
		Bitmap logo = logoLoader.loadShopImage(logoId, new LogoLoadListener(this));
		
		if(logo != null){
			logoView.setBackgroundDrawable(new ImageDrawable(logo));
		}
	}

	public View.OnClickListener clickListener = new LogoClickListener(this);

	boolean loading = false;
	void getShopInfo() {
		// While loading is true, further calls send no request.
		if (!loading) {
			loading = true;
			new HttpAsyncClient(new PrefStore(context)).postByResource(R.string.shop_info_url, new ShopInfoCallback(this),
						new Object []{"shop_id", this.shopId, "from", "user"});
		}
	}

	/**
	 * The handler is bound to the looper of the thread that builds this view.
	 */
	final Handler handler = new Handler();
	final Runnable shopInfoRunnable = new ShopInfoRunnable(this);

	JSONObject shopInfo = null;


	void parseShopInfo() {
		try {
			// A reply counts only when its "ret" flag is true. The keys are read in order, so if
			// "notice" is missing, shopName is already replaced, but the JSONException skips
			// updateViews and only a log line results.
			if (shopInfo != null && shopInfo.getBoolean("ret")) {
				JSONObject info = shopInfo;
				this.shopName = info.getString("name");
				this.notice = info.getString("notice");
				this.address = info.getString("address");
				this.logoId = info.getString("img_id");
				
				updateViews();
			}
		} catch (Exception ee) {
			
			Logger.log(logTag, ""+ (ee != null ? ee.getLocalizedMessage(): "null"));
		}
	}
}
