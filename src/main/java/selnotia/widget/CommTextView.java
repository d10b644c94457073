/*
 * TextView that routes every setText through the optional global helpers in PortalManager. It
 * renders emoji and applies a text filter before the text is set, then runs typesetting and link
 * handling after. The constructors read two styled attributes into flags and switch auto-linking
 * to web URLs only.
 */
package selnotia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import selnotia.imgtext.EmojiParser;
import selnotia.imgtext.PortalManager;
import selnotia.koudaits.StyleableAttrs;

import java.util.ArrayList;

public class CommTextView extends TextView {
	public static String logTag = "CommTextView-TAG";
	Context context = null;
	private final boolean enabled = true;
	protected boolean directVisitCs = false;
	protected boolean imgGoodShow= false;
	protected boolean imgMiddleShow= false;
	protected int mode = 0;

	protected ArrayList<String> textParts = null;
	protected ArrayList<CommTextView.ImgSec> imgSections = null;

	public class ImgSec {

		String imgUrl = "";
		int delPos;
		int startPos;

		public ImgSec(int start) {
			startPos = start;
		}

	}

	public CommTextView(Context ctx) {
		this(ctx, null);
		readAttributes(ctx, null);
	}

	public CommTextView(Context ctx, AttributeSet as) {
		super(ctx, as);
		readAttributes(ctx, as);
	}

	public CommTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public boolean getDirectVisitCS() {
		return directVisitCs;
	}

	public boolean getImgGoodShow() {
		return imgGoodShow;
	}
	
	public void setImgGoodShow(boolean val) {
		imgGoodShow = val;
	}

	public boolean getImgMiddleShow() {
		return imgMiddleShow;
	}

	public void refreshTypesetting() {
		if(PortalManager.typesetter != null)
			PortalManager.typesetter.refresh(this);

	}

	/**
	 * Emoji rendering gets the text size in pixels, truncated to int. When TextView's own
	 * constructor calls setText, this class's field initializers have not run yet, so
	 * longClickListener is still null at that point.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		EmojiParser p = PortalManager.emojiParser;
		if(p != null)
			text = p.render(text, (int)getTextSize());
		
		text = PortalManager.textFilter == null ? text : PortalManager.textFilter.filter(this, text);
		super.setText(text, type);
		if(PortalManager.typesetter != null)
			PortalManager.typesetter.apply(this);
		if(PortalManager.linkHandler != null)
			PortalManager.linkHandler.attach(this);
		if(getAutoLinkMask() != 0)
			this.setOnLongClickListener(longClickListener);
	}

	int savedAutoLinkMask = 0;
	/**
	 * Returning false leaves the long press unconsumed, so the default long-press handling still
	 * runs.
	 */
	OnLongClickListener longClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			return false;
		}
	};

	/**
	 * Example: a mask of WEB_URLS | PHONE_NUMBERS (1 | 4) saves 1. The saved value is overwritten
	 * only while it is still 0, and the live mask becomes WEB_URLS alone.
	 */
	public void enableAutoLink() {
		if(savedAutoLinkMask == 0)
			savedAutoLinkMask = (getAutoLinkMask() & ~Linkify.PHONE_NUMBERS); 
		setAutoLinkMask(Linkify.WEB_URLS);
	}

	/**
	 * Attribute 0 sets directVisitCs. For attribute 1, the value 1 sets imgGoodShow, 2 sets
	 * imgMiddleShow, and any other value, including the default -1, clears both. Without
	 * attributes the flags keep their values, but auto-linking is still switched on.
	 */
	void readAttributes(Context context, AttributeSet as)
	{
		if(as != null) {
			TypedArray ta = context.obtainStyledAttributes(as, 
					StyleableAttrs.Styleables.commTextViewAttrs);
			directVisitCs = ta.getBoolean(0, false);

			int sm = ta.getInt(1, -1);
			imgGoodShow = sm == 1;
			imgMiddleShow = sm == 2;
		}

		this.context = context;
		enableAutoLink();
		
	}
}
