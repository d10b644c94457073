/*
 * Grid item click: it builds {"ret":true,"mood":"[title]"} from the tapped index and passes it to
 * the layout's listener.
 */
package selnotia.widget;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * 点中一个表情：把它的标签交给输入监听器。
 */
class EmojiItemClickListener implements AdapterView.OnItemClickListener {
	final EmojiInputLayout layout;

	EmojiItemClickListener(EmojiInputLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener the click is dropped before any JSON is built.
		if (layout.listener == null)
			return;
		JSONObject ret = new JSONObject();
		try {
			ret.put("ret", true);
			// The index picks the title; for example, a title "f012" gives the mood "[f012]".
			ret.put("mood", "[" + layout.emojiTitles[position] + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		layout.listener.onResult(ret);
	}
}
