/*
 * Input listener that inserts the chosen emoji tag at the cursor of the text-and-audio input.
 */
package selnotia.widget;

import org.json.JSONObject;

/**
 * 选中的表情标签插到输入框的光标处。
 */
class EmojiInputListener implements EmojiInputLayout.InputListener {
	final AudioTextRecord record;

	EmojiInputListener(AudioTextRecord record) {
		this.record = record;
	}

	public void onStart() {
	}

	public boolean onResult(JSONObject ret) {
		// Nothing is inserted unless the result has "ret" true; "mood" holds the tag text.
		if (ret != null && ret.optBoolean("ret"))
			record.insertText(ret.optString("mood"));
		// Returns true in every case.
		return true;
	}
}
