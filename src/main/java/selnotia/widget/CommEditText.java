/*
 * EditText whose setText runs text through the shared emoji parser, so tags show as images sized
 * to the current text size.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import selnotia.imgtext.EmojiParser;
import selnotia.imgtext.PortalManager;

/**
 * 输入框：文字里的 [fNNN] 显示成表情图，文本本身不变，取出的仍是标签。
 */
public class CommEditText extends EditText {

	public CommEditText(Context context) {
		super(context);
	}

	public CommEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		EmojiParser p = PortalManager.emojiParser;
		// If the parser is not yet set or the text is null, the text passes through unchanged.
		if (p != null && text != null)
			text = p.render(text, (int) getTextSize());
		super.setText(text, type);
	}
}
