/*
 * Grows the text input to maxLines while it has focus and shrinks it to minLines when focus
 * leaves.
 */
package selnotia.widget;

import android.view.View;

/**
 * 输入框得到焦点时展开到 maxLines 行，失去焦点时收回到 minLines 行。
 */
class TextFocusListener implements View.OnFocusChangeListener {
	final AudioTextRecord record;

	TextFocusListener(AudioTextRecord record) {
		this.record = record;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		record.textInput.setMaxLines(hasFocus ? record.maxLines : record.minLines);
	}
}
