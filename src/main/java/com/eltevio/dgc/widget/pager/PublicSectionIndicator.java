/*
 * A three-tab strip inflated into itself that drives a ViewPager. Three parallel id arrays are
 * bound so that item i owns a layout, an icon and a title. All icons start hidden and all titles
 * start gray. A tap on item i selects page i, which needs setViewPager to have been called first.
 * setItemChose shows the icon of one item and colors its title, and hides and grays the others.
 */
package com.eltevio.dgc.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.koudaits.R;

/**
 * 公共频道-导航指示器
 */
public class PublicSectionIndicator extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout[] navLayouts;
    private View rootView;
    private Context context;
    /**
     * Entries at the same index belong to the same item, and that index is also the page number.
     */
    private int[] navLayoutIds = new int[]{
            R.id.nav_btn_rl1, R.id.nav_btn_rl2, R.id.nav_btn_rl3
    };

    private int[] navIconIds = new int[]{
            R.id.nav_btn_iv1, R.id.nav_btn_iv2, R.id.nav_btn_iv3
    };

    private int[] navTextIds = new int[]{
            R.id.nav_btn_tv1, R.id.nav_btn_tv2, R.id.nav_btn_tv3
    };

    private ImageView[] navIcons;
    private TextView[] navTexts;
    /**
     * Must have at least as many entries as navLayoutIds, since initView indexes it in the same
     * loop.
     */
    private String[] navTitles = new String[]{
            "创建频道", "社区频道", "附近热点"
    };

    private ViewPager viewPager;

    public PublicSectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PublicSectionIndicator(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        this.context = context;
        // With attachToRoot true, inflate returns this view, so rootView is this indicator.
        rootView = LayoutInflater.from(context).inflate(R.layout.indicator_public_section, this, true);
        // Checks that the arrays line up before any indexing, so a mismatch fails at construction
        // instead of on a later tap.
        if (navLayoutIds.length != navIconIds.length || navLayoutIds.length != navTextIds.length || navIconIds.length != navTextIds.length) {
            throw new IllegalArgumentException("The number of widgets is not equal ! Please check!");
        }
        navLayouts = new RelativeLayout[navLayoutIds.length];
        navIcons = new ImageView[navIconIds.length];
        navTexts = new TextView[navTextIds.length];
        for (int i = 0; i < navLayoutIds.length; i++) {
            navLayouts[i] = (RelativeLayout) rootView.findViewById(navLayoutIds[i]);
            navIcons[i] = (ImageView) rootView.findViewById(navIconIds[i]);
            // GONE takes no space. setItemChose later uses INVISIBLE for unselected icons, which
            // does keep space.
            navIcons[i].setVisibility(View.GONE);
            navTexts[i] = (TextView) rootView.findViewById(navTextIds[i]);
            navTexts[i].setText(navTitles[i]);
            navTexts[i].setTextColor(getResources().getColor(R.color.hot_nav_gray));
            navLayouts[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (viewPager == null) {
            throw new NullPointerException("ViewPager has not been initail");
        }
        // A search by id, so tapping nav_btn_rl2 selects page 1.
        for (int i = 0; i < navLayoutIds.length; i++) {
            if (view.getId() == navLayoutIds[i]) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * 设置选中item项
     */
    public void setItemChose(int currentPosition) {
        // A position outside 0 to 2, such as -1, leaves every item unselected.
        for (int i = 0; i < navIconIds.length; i++) {
            if (i == currentPosition) {
                navIcons[i].setVisibility(View.VISIBLE);
                navTexts[i].setTextColor(getResources().getColor(R.color.friend_tab_title));
            } else {
                // INVISIBLE keeps each unselected icon's space, so the item positions stay fixed
                // between selections.
                navIcons[i].setVisibility(View.INVISIBLE);
                navTexts[i].setTextColor(getResources().getColor(R.color.hot_nav_gray));
            }
        }
    }
}
