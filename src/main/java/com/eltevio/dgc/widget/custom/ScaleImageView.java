/*
 * Keeps the width the layout gives and sets the height from the stored picture width and height,
 * so the view follows the picture's aspect ratio.
 */
package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片原始宽高比决定自身高度的图片视图（宽度由布局给）
 */
public class ScaleImageView extends ImageView {
    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageWidth(int w) {
        imageWidth = w;
        // requestLayout makes the next measure pass use the new ratio.
        requestLayout();
    }

    public void setImageHeight(int h) {
        imageHeight = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageWidth > 0 && imageHeight > 0) {
            int width = getMeasuredWidth();
            // Uses integer math: a measured width of 480 for a 640x480 picture gives 480*480/640 =
            // 360. If either stored size is 0 or unset, the height measured by super stays.
            setMeasuredDimension(width, width * imageHeight / imageWidth);
        }
    }
}
