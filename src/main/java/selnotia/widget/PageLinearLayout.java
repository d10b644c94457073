/*
 * A centered horizontal row of dot images. setPages rebuilds one dot per page and then highlights
 * the current one. setPno only swaps the dot images, so it can run on every page change without a
 * rebuild.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import selnotia.koudaits.R;

/**
 * 翻页指示：每页一个圆点，当前页的点高亮。
 */
public class PageLinearLayout extends LinearLayout {

	public PageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setPages(int count, int current) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			// setPadding takes pixels, so this is 4 px on each side, not dip.
			dot.setPadding(4, 4, 4, 4);
			addView(dot);
		}
		setPno(current);
	}

	public void setPno(int pno) {
		// A pno outside the range of dots leaves every dot in the normal image.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(
					i == pno ? R.drawable.j_dot_focused : R.drawable.j_dot_normal);
		}
	}
}
