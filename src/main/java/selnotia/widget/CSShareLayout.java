/*
 * Clickable share strip plus static helpers that open a MessageDialog with a title, a message and
 * one copy button, id 1. showSharePopup can draw the message from a PortalInfoProvider and passes
 * the provider to the copy button's listener. showShareTextPopup does the same with a
 * ShareTextProvider. Either dialog opens only when a provider is given.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import selnotia.imgtext.CsKeyUtil;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;

public class CSShareLayout extends LinearLayout {
	public static String tag = "CSShareLayout-TAG";
	
	PortalInfoProvider listener = null;
	
	public CSShareLayout(Context context) {
		super(context);
		init();
	}
	
	public CSShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.cs_share_layout, this, true);
		// The whole layout is the click target, and its listener is given this layout.
		setOnClickListener(new ShareLayoutClickListener(this));
	}
	
	public interface PortalInfoProvider{
		public PortalInfo getPortalInfo();
	}
	
	public interface ShareTextProvider{
		public String getShareText();
	}
	
	public static void showSharePopup(Context context, PortalInfoProvider listener, 
			String title, String msg){
		// A null title falls back to the cs_share_title string.
		if(title == null){
			title = context.getString(R.string.cs_share_title);
		}

		// The message is msg when given, else it comes from the provider's portal info, falling
		// back to the default share text when that yields null.
		String msg_ = msg != null ? msg : CsKeyUtil.keyOf(listener != null ? listener.getPortalInfo() : null);

		if(msg_ == null){
			msg_ = context.getString(R.string.cs_share_msg);
		}

		// With no provider nothing is shown, although the title and message were already resolved.
		if(listener != null){
			MessageDialog mDialog = MessageDialog.create(context);
			
			mDialog.setTitle(title);
			mDialog.setMessage(msg_);

			mDialog.addButton("复制", 1, 
					new PortalShareListener(listener, context));
			
			mDialog.show();
		}
	}
	
	public static void showShareTextPopup(Context context, ShareTextProvider listener, 
			String title, String msg){
		if(title == null){
			title = context.getString(R.string.cs_share_title);
		}
		
		// Unlike showSharePopup, the provider is not consulted for the message; a null msg goes
		// straight to the default text.
		if(msg == null){
			msg = context.getString(R.string.cs_share_msg);
		}
		
		if(listener != null){
			MessageDialog mDialog = MessageDialog.create(context);
			
			mDialog.setTitle(title);
			mDialog.setMessage(msg);
			
			mDialog.addButton("复制", 1, 
					new CopyShareTextClickListener(listener, context));
			
			mDialog.show();
		}
	}
	
	/**
	 * Share popup for an audio portal, with the audio share title and text.
	 */
	public static void ShowShareForPortal(String portalId, PortalInfoProvider provider, Activity activity){
		// The message passed is never null, so showSharePopup uses it as given and does not ask
		// the provider for portal info. portalId is not passed on.
		showSharePopup(activity, provider, activity.getString(R.string.cs_share_audio_title),
				activity.getString(R.string.cs_share_audio_msg));
	}
	
	public void setListener(PortalInfoProvider listener){
		this.listener = listener;
	}
}
