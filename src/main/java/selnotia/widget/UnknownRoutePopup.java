package selnotia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;

/**
 * Popup shown for a portal the app cannot handle.
 */
public class UnknownRoutePopup {

	/** The log tag. */
	public static String logTag = "CSUnkownPopWin-TAG";

	/** The context. */
	Context context = null;
	
	/** The info. */
	PortalInfo info = null;
	
	PrefStore prefStore = null;

	/**
	 * Instantiates a new unknown route popup.
	 * 
	 * @param context
	 *            the context
	 * @param info
	 *            the info
	 */
	public UnknownRoutePopup(Context context, PortalInfo info) {
		this.context = context;
		this.info = info;
	}

	/**
	 * Shows a dialog with a single upgrade button. Its click goes to UpgradeClickListener built
	 * with this popup.
	 */
	public void show() {

		View v = LayoutInflater.from(context).inflate(R.layout.cs_unkown, null);
		MessageDialog.create(context).setTitle("未知的传送门").setBody(v)
				.addButton("升级应用", 1,
						new UpgradeClickListener(this))
				.show();
	}

}
