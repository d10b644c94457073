/*
 * Click on one swatch: hands its color to the dialog's listener first, then closes the dialog.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/**
 * 点色块：把颜色交给监听者并关闭对话框
 */
class ColorSwatchClickListener implements View.OnClickListener {
    final ColorPickDialog dialog;
    final int color;

    ColorSwatchClickListener(ColorPickDialog dialog, int color) {
        this.dialog = dialog;
        this.color = color;
    }

    @Override
    public void onClick(View v) {
        dialog.listener.onColorChanged(color);
        dialog.dismiss();
    }
}
