package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.koudaits.AppState;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;

import java.util.ArrayList;

/**
 * A row of equal-weight tabs. The lists titles, listeners and items grow together and share
 * indexes.
 */
public class TabColorLayout extends LinearLayout {
	public static String logTag = "TabColorLayout-TAG";
	int tabCount = 0;
	ArrayList<String> titles = new ArrayList<>();
	ArrayList<View.OnClickListener> listeners = new ArrayList<>();
	ArrayList<TabColorItemLayout> items = new ArrayList<>();
	Context context = null;

	public TabColorLayout(Context context) {
		super(context);
		init(null);
	}

	public TabColorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	void init(AttributeSet attrs) {
		this.context = getContext();
	}

	TextView moreView = null;

	public boolean addTab(String title, OnClickListener listener) {

		boolean ret = true;
		if (title != null && listener != null) {
			titles.add(title);
			listeners.add(listener);
			TabColorItemLayout item = new TabColorItemLayout(context);
			item.setTitle(title);
			item.setOnClickListener(listener);
			item.applyState(false);
			item.setUnreadVisible(false);
			items.add(item);

			LinearLayout.LayoutParams p = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			p.leftMargin = 0;
			p.rightMargin = 0;
			p.weight = 1;
			addView(item, p);

			tabCount = titles.size();

			// The first tab added starts pressed. Later tabs are added unpressed.
			if (tabCount <= 1) {
				item.applyState(true);
			}

		} else {
			ret = false;
		}

		return ret;
	}

	public void setTipsTextSize(float size){
		for(int i=0; i<items.size(); i++){
			items.get(i).setTipsTextSize(size);
		}
	}
	
	public boolean insertTab(int pos, String title, OnClickListener listener) {

		boolean ret = true;
		if (title != null && listener != null) {

			// A pos past the end is clamped to an append. A negative pos makes ArrayList.add throw
			// IndexOutOfBoundsException.
			if (pos > titles.size()) {
				pos = titles.size();
			}

			titles.add(pos, title);
			listeners.add(pos, listener);
			TabColorItemLayout item = new TabColorItemLayout(context);
			item.setTitle(title);
			item.setOnClickListener(listener);
			item.applyState(false);
			item.setUnreadVisible(false);
			items.add(pos, item);

			LinearLayout.LayoutParams p = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			p.weight = 1;
			addView(item, p);

			tabCount = titles.size();
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * A pos out of range is ignored and the current pressed tab stays as it is.
	 */
	public void setPressedPos(int pos) {
		tabCount = items.size();
		Logger.log(logTag, "setPressedPos:" + pos + " TAB_NUM:" + tabCount);
		if (pos >= 0 && pos < tabCount) {
			for (int i = 0; i < tabCount; i++) {
				items.get(i).applyState(false);
			}

			items.get(pos).applyState(true);
		}
	}

	/**
	 * Returns 0 both when the first tab is pressed and when none is.
	 */
	public int getPressedPos() {
		for (int i = 0; i < tabCount; i++) {
			if (items.get(i).isPressedState()) {
				return i;
			}
		}

		return 0;
	}

	public int getTabNum() {
		tabCount = items.size();
		return tabCount;
	}

	public void setTabUnread(int pos, boolean unreadFlag) {
		// Uses tabCount as last synced, not items.size(). The pressed tab never shows the unread
		// dot, whatever unreadFlag says.
		if (pos >= 0 && pos < tabCount) {
			if (items.get(pos).isPressedState()) {
				items.get(pos).setUnreadVisible(false);
			} else {
				items.get(pos).setUnreadVisible(unreadFlag);
			}

		}
	}

	/**
	 * The first call creates the more button and puts it at index 0, before every tab. Later calls
	 * only switch its background: red while AppState.notifyCenter has unread counts.
	 */
	public void updateMoreButton() {
		TextView moreButton = moreView == null ? new TextView(context)
				: moreView;
		
		if(AppState.notifyCenter != null && AppState.notifyCenter.hasUnreadCount()){
			moreButton.setBackgroundResource(R.drawable.pindao_more_bg_red_selector);
		} else {
			moreButton.setBackgroundResource(R.drawable.pindao_more_bg_selector); 
		}

		// TextView equality is identity, so this is true only when a new TextView was made just
		// above.
		if (moreButton == null || !moreButton.equals(moreView)) {
			moreView = moreButton;
			LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = DisplayUtil.dipToPx(context, 2.0);
			
			addView(moreButton, 0, params);
			moreButton.setOnClickListener(new MenuClickListener(this));
		}
	}

	/**
	 * On a new notification the more button, if there is one, re-picks its drawable.
	 */
	public void refreshNotify() {
		if (moreView != null)
			updateMoreButton();
	}

}
