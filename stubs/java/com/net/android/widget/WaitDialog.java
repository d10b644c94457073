// Stands in for WaitDialog of the com.net.android widget library: a small "请稍候" dialog with a
// spinner, shown while the caller waits; cancelling it calls the cancel listener.
package com.net.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WaitDialog extends Dialog {

    public static WaitDialog create(Context context) {
        return new WaitDialog(context);
    }

    WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("请稍候...");
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        setContentView(root);
    }

    public void setCancelListener(OnCancelListener listener) {
        setOnCancelListener(listener);
    }
}
