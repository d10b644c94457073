/*
 * A tab item holding a title, an unread marker and an optional news badge. applyState switches its
 * background and title colour between a selected look and an unselected look, and it records which
 * one is shown.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.koudaits.R;

public class TabColorItemLayout extends RelativeLayout {
	public static String logTag = "TabColorItemLayout-TAG";

	TextView titleView = null;
	View unreadView = null;
	int normalBg = R.drawable.dgc_tab_color_bg;
	int pressedBg = R.drawable.dgc_tab_color_pressed_bg;
	Context context = null;

	boolean pressed = false;

	public TabColorItemLayout(Context context) {
		super(context);
		init(context);
	}

	public TabColorItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabColorItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.tab_color_item, this,
				true);
		titleView = (TextView) findViewById(R.id.tips);
		unreadView = findViewById(R.id.unread);
		// The badge is hidden from the start, and nothing in this class shows it again.
		hideNewsBadge();
	}

	public void setTipsTextSize(float size){
		titleView.setTextSize(size);
	}

	public void setTitle(String title) {
		// A null title leaves the current text unchanged.
		if (title != null) {
			titleView.setText("" + title);
		}
	}

	public void hideNewsBadge() {
		// A layout without a news view is tolerated.
		View v = findViewById(R.id.news);
		if (v != null)
			v.setVisibility(View.GONE);
	}

	/**
	 * Passing true gives the xiabiankuang background and jdft_nav_blue text; passing false gives
	 * dgc_tab_color_pressed_bg and jdft_nav_gray. isPressedState reports the last value passed.
	 */
	public void applyState(boolean pressed) {
		if (pressed) {
			setBackgroundResource(R.drawable.xiabiankuang);
			
			titleView.setTextColor(getResources().getColor(R.color.jdft_nav_blue));
			this.pressed = true;
		} else {
			this.pressed = false;
			setBackgroundResource(R.drawable.dgc_tab_color_pressed_bg);
			titleView.setTextColor(getResources().getColor(R.color.jdft_nav_gray));
		}
	}

	public boolean isPressedState() {
		return this.pressed;
	}

	public void setUnreadVisible(boolean v) {
		if (v)
			unreadView.setVisibility(View.VISIBLE);

		else
			unreadView.setVisibility(View.GONE);
	}

}
