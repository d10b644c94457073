/*
 * Fixed-order screen template: after super.onCreate, onCreate runs the five hooks in sequence and
 * a subclass overrides only the ones it needs. Each step can rely on the earlier ones; for
 * example, initViews runs after layoutView and initData.
 */
package com.eltevio.dgc.activity.basic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 页面模板：onCreate 里依次 layoutView、initData、onInitExtra、initViews、loadData，子类按需实现。
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutView();
        initData();
        onInitExtra();
        initViews();
        loadData();
    }

    protected void layoutView() {
    }

    protected void initData() {
    }

    protected void onInitExtra() {
    }

    protected void initViews() {
    }

    protected void loadData() {
    }

    /**
     * Returns the activity itself, for code written against a getContext method.
     */
    public Context getContext() {
        return this;
    }
}
