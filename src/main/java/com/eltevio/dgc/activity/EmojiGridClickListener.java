/*
 * Edits the chat input from the emoji grid. A normal cell appends [name] using the drawable's
 * resource entry name, and the delete cell removes the last emoji or character.
 */
package com.eltevio.dgc.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import selnotia.koudaits.R;

/**
 * 点表情：把 [fNNN] 加到输入框末尾；点删除键删掉最后一个表情或字
 */
class EmojiGridClickListener implements AdapterView.OnItemClickListener {
	final FriendMsgActivity activity;
	final GridView grid;

	EmojiGridClickListener(FriendMsgActivity activity, GridView grid) {
		this.activity = activity;
		this.grid = grid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid's adapter items are boxed drawable ids; the cast fails for any other item type.
		int resId = (Integer) grid.getAdapter().getItem(position);
		String text = activity.msgEdit.getText().toString();
		if (resId == R.drawable.del_emoji) {
			if (text.length() == 0) {
				return;
			}
			// Text ending in "]" is cut back to the last "[f": "ab[fx]" becomes "ab". Otherwise
			// one character goes: "ab" becomes "a".
			int cut = text.endsWith("]") && text.lastIndexOf("[f") >= 0 ? text.lastIndexOf("[f") : text.length() - 1;
			activity.setInputText(text.substring(0, cut));
			return;
		}
		// Appends only, at the end of the text whatever the cursor position.
		activity.setInputText(text + "[" + activity.getResources().getResourceEntryName(resId) + "]");
	}
}
