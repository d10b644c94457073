/*
 * Builds a title bar in code with three parts. On the left is a back label that finishes the
 * hosting activity, in the middle is a centered title, and on the right is a horizontal container.
 * The container holds a button that stays hidden until setRightBtnDrawable is called. Callers set
 * the title text, or get the button and the right container to attach listeners or add more views.
 */
package com.ixmerel.tools.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面标题栏：左边“返回”关闭所在页面，中间标题，右边一个按钮（设了图标才显示）和可再放控件的区域。
 */
public class CustomTitleLayout extends RelativeLayout {
    private TextView titleText;
    private LinearLayout rightExpandLL;
    private Button rightBtn;

    public CustomTitleLayout(Context context) {
        this(context, null);
    }

    public CustomTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10dp is converted to pixels for the screen density and used on all four sides; for
        // example, density 3 gives 30 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        TextView backText = new TextView(context);
        backText.setText("返回");
        backText.setTextColor(Color.BLACK);
        // The listener finishes the context only when it is an Activity; with any other context
        // the label does nothing.
        backText.setOnClickListener(new TitleBackClickListener(context));
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backText, backParams);

        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered in the whole bar rather than between the side views, so the title's position
        // does not depend on their widths.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleText, titleParams);

        rightExpandLL = new LinearLayout(context);
        rightExpandLL.setGravity(Gravity.CENTER_VERTICAL);
        rightBtn = new Button(context);
        // GONE so the empty button takes no space until an image is set.
        rightBtn.setVisibility(View.GONE);
        // The button is the container's first child, so views that callers add later appear to its
        // right.
        rightExpandLL.addView(rightBtn);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightExpandLL, rightParams);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setRightBtnDrawable(int resId) {
        // The image is set as the button background, not as a foreground icon, and then the button
        // is made visible.
        rightBtn.setBackgroundResource(resId);
        rightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Exposed so callers can attach a click listener.
     */
    public Button getRightBtn() {
        return rightBtn;
    }

    /**
     * Views added here sit after the button and are vertically centered with it.
     */
    public LinearLayout getRightExpandLL() {
        return rightExpandLL;
    }
}
