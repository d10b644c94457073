/*
 * Builds a row of fixed color swatches in code. Each swatch gets its own ColorSwatchClickListener
 * that carries its color and reports through this dialog's listener.
 */
package com.eltevio.dgc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 选画笔颜色的对话框：一排色块，点一个就回调并关闭。
 */
public class ColorPickDialog extends Dialog {

    public interface ColorPickListener {
        void onColorChanged(int color);
    }

    /**
     * Eight colors from left to right: black, red, orange (255, 140, 0), yellow, green, blue,
     * magenta and white.
     */
    static final int[] COLORS = { Color.BLACK, Color.RED, Color.rgb(255, 140, 0), Color.YELLOW, Color.GREEN,
            Color.BLUE, Color.MAGENTA, Color.WHITE };

    final ColorPickListener listener;

    public ColorPickDialog(Context context, ColorPickListener listener) {
        super(context);
        this.listener = listener;
        setTitle("画笔颜色");
        LinearLayout row = new LinearLayout(context);
        // 36 dp converted to pixels, for example 72 at density 2.0; the margins below are raw
        // pixels.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new ColorSwatchClickListener(this, color));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(4, 4, 4, 4);
            row.addView(swatch, lp);
        }
        setContentView(row);
    }
}
