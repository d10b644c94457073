/*
 * Clickable span laid over emoji images. Its click does nothing, and it leaves the text paint
 * untouched, so emoji are not recoloured or underlined like links.
 */
package com.eltevio.dgc.emoji;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 盖在表情图上的点击区：点表情不做事，也不把表情画成链接样式（不变色、无下划线）
 */
class EmojiClickSpan extends ClickableSpan {
    final EmojiParser parser;

    EmojiClickSpan(EmojiParser parser) {
        this.parser = parser;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
