/*
 * A four-button bottom bar whose first three buttons switch a ViewPager to pages 0, 1 and 2. The
 * fourth button only serves as a target for the highlight. Child views are looked up in
 * onFinishInflate, so they must be declared inside this view in XML. setViewPager must be called
 * before any tap, or onClick throws. setItemChose moves and resizes the highlight image under a
 * chosen button using that button's laid-out position.
 */
package com.eltevio.dgc.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import selnotia.koudaits.R;

/**
 * 主界面-导航指示器
 */
public class PinDaoMainIndicator extends RelativeLayout implements View.OnClickListener {

    private LinearLayout homeBtn;
    private LinearLayout sectionBtn;
    private LinearLayout friendBtn;
    private LinearLayout meBtn;
    private ImageView indicatorChoseBg;
    private ViewPager viewPager;

    /**
     * Fields stay null when built this way until onFinishInflate runs.
     */
    public PinDaoMainIndicator(Context context) {
        this(context, null);
    }

    public PinDaoMainIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the XML children are attached, which is when findViewById can find them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews(){
        homeBtn = (LinearLayout) findViewById(R.id.home_btn_ll);
        sectionBtn = (LinearLayout) findViewById(R.id.section_btn_ll);
        friendBtn = (LinearLayout) findViewById(R.id.friend_btn_ll);
        meBtn = (LinearLayout) findViewById(R.id.me_btn_ll);
        indicatorChoseBg = (ImageView) findViewById(R.id.indicator_chose_btn_bg);
        homeBtn.setOnClickListener(this);
        sectionBtn.setOnClickListener(this);
        // The three listeners all point to onClick, which tells the buttons apart by view id.
        friendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Fails fast when setViewPager has not been called yet.
        if(viewPager == null){
            throw new NullPointerException("ViewPager has not been initail");
        }
        switch (view.getId()){
            case R.id.home_btn_ll:
                viewPager.setCurrentItem(0);
                break;
            case R.id.section_btn_ll:
                viewPager.setCurrentItem(1);
                break;
            case R.id.friend_btn_ll:
                viewPager.setCurrentItem(2);
                break;
            default:
                //nothing to do
                break;
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * 把选中块移到第 position 个按钮（首页 0、专题 1、朋友 2、我 3）下面
     */
    public void setItemChose(int position){
        View[] buttons = {homeBtn, sectionBtn, friendBtn, meBtn};
        // position must be 0 to 3, or the array access throws ArrayIndexOutOfBoundsException.
        View button = buttons[position];
        // Uses measured sizes, so before layout the width is 0 and the highlight collapses. New
        // params replace any rules set in XML.
        indicatorChoseBg.setLayoutParams(new RelativeLayout.LayoutParams(button.getWidth(), LayoutParams.MATCH_PARENT));
        // Example: a button at left 270 with width 270 gives a 270-wide highlight shifted 270 px.
        indicatorChoseBg.setTranslationX(button.getLeft());
    }

    public ImageView getIndicatorChoseBg() {
        return indicatorChoseBg;
    }
}
