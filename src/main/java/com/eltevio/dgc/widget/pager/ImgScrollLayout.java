/*
 * A banner carousel: a ViewPager fills the layout, with a title strip on the bottom. setImages
 * builds one image page per id and starts loading each picture. The class is itself the page
 * listener that sets the title, the click listener that opens the tapped page's post, and the
 * Runnable that its handler reposts every SCROLL_INTERVAL ms to advance the pager while autoScroll
 * is true. images, titles and ids are read by the same page index.
 */
package com.eltevio.dgc.widget.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.adapter.ViewPagerAdapter;
import com.eltevio.dgc.entity.MainImgsInfo;
import com.ixmerel.tools.bitmap.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import selnotia.koudaits.R;
import selnotia.lbbs.LbbsPostViewActivity;

/**
 * 首页轮播图：每 4 秒翻一张，底部显示当前图的标题，点图打开对应的帖子。
 */
public class ImgScrollLayout extends RelativeLayout implements ViewPager.OnPageChangeListener, Runnable,
        View.OnClickListener {
    static final long SCROLL_INTERVAL = 4000;

    final ViewPager viewPager;
    final TextView titleText;
    /**
     * The handler is bound to the looper of the thread that builds the view, so the scroll steps
     * run on that thread.
     */
    final Handler handler = new Handler();
    List<MainImgsInfo> images = new ArrayList<MainImgsInfo>();
    List<String> titles = new ArrayList<String>();
    /**
     * Guards the repost chain: run reposts only while this is true, so clearing it ends the chain.
     */
    boolean autoScroll = false;

    public ImgScrollLayout(Context context) {
        this(context, null);
    }

    public ImgScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setOnPageChangeListener(this);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setBackgroundColor(0x66000000);
        titleText.setPadding(10, 4, 10, 4);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(titleText, lp);
    }

    /** 换一组图：imgs 给出帖子，titles 与 ids 与之一一对应 */
    public void setImages(List<MainImgsInfo> imgs, List<String> titles, List<String> ids) {
        this.images = imgs;
        this.titles = titles;
        ImageLoader loader = new ImageLoader(getContext());
        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < ids.size(); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The boxed index is read back in onClick to pick this page's post.
            iv.setTag(i);
            iv.setOnClickListener(this);
            loader.display(iv, ImageUrlBuilder.buildUrl(getContext(), R.string.comm_cut_img_url, ids.get(i), 480, 160));
            pages.add(iv);
        }
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        // Replacing the adapter fires no page-selected callback, so the title for page 0 is set by
        // hand.
        onPageSelected(0);
        if (autoScroll) {
            // Removing before posting restarts the interval for the new set and keeps one pending
            // run. Otherwise two chains would each advance the pager once per interval.
            handler.removeCallbacks(this);
            handler.postDelayed(this, SCROLL_INTERVAL);
        }
    }

    public void startAutoScroll() {
        // The check keeps a second postDelayed chain from starting when this is called while
        // scrolling is already on.
        if (!autoScroll) {
            autoScroll = true;
            handler.postDelayed(this, SCROLL_INTERVAL);
        }
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(this);
    }

    /** 自动翻到下一张；不足两张时不翻，等 setImages 再开始 */
    @Override
    public void run() {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // With fewer than two pages, or with autoScroll off, nothing is reposted and the chain
        // stops.
        if (count > 1 && autoScroll) {
            // Wraps around: with 3 pages, index 2 goes to (2+1)%3 = 0.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            handler.postDelayed(this, SCROLL_INTERVAL);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A position past the end of titles shows an empty title.
        titleText.setText(position < titles.size() ? titles.get(position) : "");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // The size and null checks skip pages that have no entry in images or whose entry has no
        // post id.
        if (index < images.size() && images.get(index).getPost_id() != null) {
            Intent intent = new Intent(getContext(), LbbsPostViewActivity.class);
            intent.putExtra("post_id", images.get(index).getPost_id());
            getContext().startActivity(intent);
        }
    }
}
