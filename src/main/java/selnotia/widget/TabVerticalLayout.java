/*
 * A collapsible section made of a clickable header (title, arrow and news badge) and a body view
 * under it. The body is built lazily from a BodyViewProvider the first time the section expands,
 * and after that it is only shown or hidden. Header clicks go to a TipsClickListener built with
 * this layout.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.koudaits.R;

public class TabVerticalLayout extends LinearLayout {
	public static String logTag = "TabVerticalLayout-TAG";

	public static interface BodyViewProvider {
		public View getView(boolean force);
	}

	Context context = null;
	View tipsArea = null;
	LinearLayout rootView = null;
	View bodyView = null;
	ImageView arrowView = null;
	TextView tipsView = null;
	
	int arrowDownRes = R.drawable.friend_arrow_down, arrowRes = R.drawable.friend_arrow;
	
	BodyViewProvider tabListener = null;

	public TabVerticalLayout(Context context) {
		super(context);
		init(context);
	}

	public TabVerticalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setTabLisenter(BodyViewProvider listener) {
		tabListener = listener;
	}

	void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.tab_item_vertical, this,
				true);
		rootView = (LinearLayout) findViewById(R.id.root_view);
		tipsArea = findViewById(R.id.tips_area);
		arrowView = (ImageView) findViewById(R.id.direct_img);
		tipsView = (TextView) findViewById(R.id.tips);

		tipsArea.setOnClickListener(new TipsClickListener(this));

		hideNews();
	}

	public void initTab(String tabText, boolean expand) {
		// String concatenation turns a null tabText into the text "null", unlike setTitle, which
		// ignores null.
		tipsView.setText("" + tabText);
		setExpanded(expand);
	}

	public void setTitle(String title) {
		if (title != null) {
			tipsView.setText("" + title);
		}
	}

	public void showNews() {
		View v = findViewById(R.id.news);
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}

	public void hideNews() {
		View v = findViewById(R.id.news);
		if (v != null)
			v.setVisibility(View.GONE);
	}

	public void setExpanded(boolean flag) {
		// The arrow shows the state, and expanding also clears the news badge.
		arrowView.setBackgroundResource(flag ? arrowDownRes : arrowRes);
		if (flag) {
			hideNews();
		}

		// The provider is asked, with force true, only when expanding with no body yet. If it
		// returns null, the section stays bodyless and the provider is asked again on the next
		// expand.
		if (flag && tabListener != null && bodyView == null) {
			setBodyView(tabListener.getView(true));
		}

		if (bodyView != null) {
			if (flag) {
				bodyView.setVisibility(View.VISIBLE);
				// An expanded body is made focusable, including in touch mode; collapsing only
				// hides it.
				bodyView.setFocusable(true);
				bodyView.setFocusableInTouchMode(true);
			} else {
				bodyView.setVisibility(View.GONE);
			}
		}
	}

	public View getBodyView() {
		return bodyView;
	}

	void setBodyView(View body) {
		// A null body is ignored and the current one is kept.
		if (body != null) {
			// The old body is passed to removeView and hidden before its replacement is appended
			// to rootView at full width and wrapped height.
			if (bodyView != null) {
				removeView(bodyView);
				bodyView.setVisibility(View.GONE);
			}

			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			bodyView = body;
			rootView.addView(bodyView, p);
		}
	}

}
