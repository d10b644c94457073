/*
 * Span placed over emoji images. onClick only logs, and the empty updateDrawState leaves the paint
 * untouched, so no link color or underline is applied.
 */
package selnotia.imgtext;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import selnotia.log.Logger;

/**
 * 表情图上的点击区：吃掉点击，表情不按链接样式画下划线。
 */
class EmojiClickSpan extends ClickableSpan
{
	final EmojiParser owner;

	EmojiClickSpan( EmojiParser owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick( View widget )
	{
		Logger.log( EmojiParser.tag , "emoji clicked" );
	}

	@Override
	public void updateDrawState( TextPaint ds )
	{
	}
}
