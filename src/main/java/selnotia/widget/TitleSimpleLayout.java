/*
 * A title bar with a back button and one operation button. The visibility flags come from XML
 * attributes at inflation or from setButtonsVisible, and each readAttrs call finds the child views
 * again and applies the flags. Back clicks default to SimpleBackClickListener, while the setters
 * replace listeners, drawables, texts and colours.
 */
package selnotia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.koudaits.StyleableAttrs;

public class TitleSimpleLayout extends RelativeLayout {
	public static String logTag = "TitleSimpleLayout-TAG";

	boolean opVisible = true, retVisible = true;
	Context context = null;
	TextView titleView = null, retButton = null, opButton = null;
	String titleText = null, extraText = null, hintText = null;

	OnClickListener retClickListener = new SimpleBackClickListener(this);

	public TitleSimpleLayout(Context context) {
		super(context);
		// Without attrs both flags keep their default of true, so both buttons show.
		init(null);
	}

	public TitleSimpleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TitleSimpleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * titleLayoutAttrs index 3 is the operation button and index 0 is back. Both button texts are
	 * cleared on every call, so setButtonsVisible also wipes text set by setOPText.
	 */
	void readAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					StyleableAttrs.Styleables.titleLayoutAttrs);
			opVisible = a.getBoolean(3, true);
			retVisible = a.getBoolean(0, true);
			a.recycle();
		}

		titleView = (TextView) findViewById(R.id.inner_title);
		retButton = (TextView) findViewById(R.id.inner_ret_btn);
		opButton = (TextView) findViewById(R.id.inner_op_btn);

		retButton.setText("");
		opButton.setText("");

		int visible = opVisible ? View.VISIBLE : View.GONE;
		opButton.setVisibility(visible);

		visible = retVisible ? View.VISIBLE : View.GONE;
		retButton.setVisibility(visible);

	}

	public TextView getOPBtn() {
		return opButton;
	}

	void init(AttributeSet attrs) {
		this.context = getContext();
		LayoutInflater.from(context).inflate(R.layout.title_simple_layout,
				this, true);
		// readAttrs must run first, because it looks up retButton before the listener is attached.
		readAttrs(attrs);

		retButton.setOnClickListener(retClickListener);
	}

	public void setOPDrawable(int resId) {
		// Ids of zero or below are ignored and the current background is kept.
		if (resId > 0) {
			opButton.setBackgroundResource(resId);
		}
	}
	
	public void setOPText(String txt, float size, int resId){
		// A null text also skips the size and colour changes; a resId of zero or below keeps the
		// current text colour.
		if (txt != null) {
			opButton.setText(txt);
			opButton.setTextSize(size);
			if(resId > 0)
				opButton.setTextColor(context.getResources().getColorStateList(resId));
		}
	}

	public void setRetDrawable(int resId) {
		if (resId > 0) {
			retButton.setBackgroundResource(resId);
		}
	}

	public void setTitle(String title) {
		if (title == null) {
			title = "";
		}
		this.titleText = title;
		titleView.setText(title);
	}

	public void setTitleColor(int colorId) {
		// colorId must name a colour state list resource.
		titleView.setTextColor(context.getResources().getColorStateList(
				colorId));
	}

	public void setTitleLisenter(OnClickListener listener) {
		titleView.setOnClickListener(listener);
	}

	public void setButtonsVisible(boolean ret, boolean share) {
		this.retVisible = ret;
		// The share argument controls the operation button.
		this.opVisible = share;
		readAttrs(null);
	}

	public String getTitle() {
		// This is null until setTitle is called, and never null afterwards, because setTitle
		// stores "" in place of null.
		return this.titleText;
	}

	public void setRetListener(OnClickListener listener) {
		retButton.setOnClickListener(listener);
	}

	public void setOPListener(OnClickListener listener) {
		opButton.setOnClickListener(listener);
	}

}
