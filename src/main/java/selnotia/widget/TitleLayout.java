package selnotia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.koudaits.AppState;
import selnotia.koudaits.R;
import selnotia.koudaits.StyleableAttrs;

/**
 * Title bar with back, refresh and share buttons. Their visibility comes from XML attributes or
 * from showButtons.
 */
public class TitleLayout extends RelativeLayout {
	public static String logTag = "TitleLayout-TAG";
	boolean refreshVisible = true, shareVisible = true, retVisible = true;
	Context context = null;
	TextView titleView = null, retButton = null, refreshView = null,
			shareView = null;
	View splitLine1 = null, splitLine2 = null;
	String titleText = null, footerText = null, hintText = null;

	OnClickListener retClickListener = new BackClickListener(this);

	public TitleLayout(Context context) {
		super(context);
		init(null);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * titleLayoutAttrs indexes used here: 0 back, 1 refresh, 2 share, each defaulting to visible. With
	 * null attrs the current flags are kept and only re-applied. The refresh flag also drives
	 * split_line2, and the back flag split_line1.
	 */
	void readAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					StyleableAttrs.Styleables.titleLayoutAttrs);
			refreshVisible = a.getBoolean(1, true);
			shareVisible = a.getBoolean(2, true);
			retVisible = a.getBoolean(0, true);
			a.recycle();
		}

		titleView = (TextView) findViewById(R.id.inner_title);
		retButton = (TextView) findViewById(R.id.inner_ret_btn);
		splitLine1 = findViewById(R.id.split_line1);
		splitLine2 = findViewById(R.id.split_line2);
		refreshView = (TextView) findViewById(R.id.inner_refresh);
		shareView = (TextView) findViewById(R.id.inner_share_btn);

		int visible = refreshVisible ? View.VISIBLE : View.GONE;
		splitLine2.setVisibility(visible);
		refreshView.setVisibility(visible);

		visible = shareVisible ? View.VISIBLE : View.GONE;
		shareView.setVisibility(visible);

		visible = retVisible ? View.VISIBLE : View.GONE;
		splitLine1.setVisibility(visible);
		retButton.setVisibility(visible);

	}

	
	public TextView getRefreshBtn(){
		return refreshView;
	}
	
	/**
	 * Inflation must come first because readAttrs looks up the child views. Listeners come after
	 * because they need retButton and shareView.
	 */
	void init(AttributeSet attrs) {
		this.context = getContext();
		LayoutInflater.from(context).inflate(R.layout.title_layout, this, true);
		readAttrs(attrs);

		retButton.setOnClickListener(retClickListener);
		shareView.setOnClickListener(new ShareButtonClickListener(this));
	}

	/**
	 * A resId of 0 or less is ignored and the current background stays.
	 */
	public void setRefreshDrawable(int resId) {
		if (resId > 0) {
			refreshView.setBackgroundResource(resId);
		}
	}

	public void setRetDrawable(int resId) {
		if (resId > 0) {
			retButton.setBackgroundResource(resId);
		}
	}

	/**
	 * A null title is stored as "", so getTitle returns null only before the first setTitle.
	 */
	public void setTitle(String title) {
		if (title == null) {
			title = "";
		}
		this.titleText = title;
		titleView.setText(title);
	}

	public void setTitleColor(int colorId) {
		titleView.setTextColor(context.getResources().getColorStateList(colorId));
	}
	
	public void setTitleLisenter(OnClickListener listener){
		titleView.setOnClickListener(listener);
	}

	/**
	 * Overrides the XML flags, then re-applies them through readAttrs(null).
	 */
	public void showButtons(boolean ret, boolean share, boolean refresh) {
		this.retVisible = ret;
		this.shareVisible = share;
		this.refreshVisible = refresh;
		readAttrs(null);
	}
	
	public String getTitle(){
		return this.titleText;
	}

	public void setRetListener(OnClickListener listener) {
		retButton.setOnClickListener(listener);
	}

	public void setRefreshListener(OnClickListener listener) {
		refreshView.setOnClickListener(listener);
	}

	CSShareLayout.PortalInfoProvider shareListener = null;

	public void setShareListener(CSShareLayout.PortalInfoProvider listener) {
		shareListener = listener;
	}

	public void setShareClickListener(OnClickListener listener) {
		shareView.setOnClickListener(listener);
	}

	CSShareLayout.ShareTextProvider shareTextListener = null;

	public void setShareStrListener(CSShareLayout.ShareTextProvider tl) {
		shareTextListener = tl;
	}
	
	/**
	 * Turns the back button into a menu button. Its drawable is red while AppState.notifyCenter has
	 * unread counts, its listener is replaced, and it is forced visible. Share and refresh keep their
	 * flags.
	 */
	public void updateRetButton(){
		if(AppState.notifyCenter != null && AppState.notifyCenter.hasUnreadCount()){
			setRetDrawable(R.drawable.pindao_more_bg_red_selector);
		} else {
			setRetDrawable(R.drawable.pindao_more_bg_selector); 
		}
		
		setRetListener(new MenuClickListener(this));
		showButtons(true, shareVisible, refreshVisible);
		menuMode = true;
	}

	boolean menuMode = false;

	/**
	 * On a new notification the menu button re-picks its drawable; other title bars are left alone.
	 */
	public void refreshNotify() {
		if (menuMode)
			updateRetButton();
	}

}
