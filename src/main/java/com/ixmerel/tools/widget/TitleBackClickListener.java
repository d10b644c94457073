/*
 * Finishes the context on click when it is an Activity. With any other context, such as the
 * application, the click does nothing.
 */
package com.ixmerel.tools.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 标题栏“返回”：关闭标题栏所在的页面
 */
class TitleBackClickListener implements View.OnClickListener {
    final Context context;

    TitleBackClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
