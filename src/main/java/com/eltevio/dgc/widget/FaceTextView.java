/*
 * TextView that passes every non-empty text through EmojiParser, sizing the images to the current
 * text size in pixels.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eltevio.dgc.emoji.EmojiParser;

/**
 * 把文字里的 [f000] 之类表情码显示成表情图的文本框
 */
public class FaceTextView extends TextView {

    public FaceTextView(Context context) {
        super(context);
    }

    public FaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Skipped in the layout editor and for null or empty text, which is set unchanged.
        if (text != null && text.length() > 0 && !isInEditMode()) {
            text = new EmojiParser(getContext()).parseEmoji(text, (int) getTextSize());
        }
        super.setText(text, type);
    }
}
