/*
 * Adapter for the emoji grid. Each cell is a fixed-size ImageView showing emojiImgs at the same
 * index.
 */
package selnotia.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import selnotia.log.DisplayUtil;

/**
 * 表情面板的格子，第 i 格是 EmojiInputLayout.emojiImgs[i]。
 */
class EmojiGridAdapter extends BaseAdapter {
	final Context context;
	final int count;

	EmojiGridAdapter(Context context, int count) {
		this.context = context;
		// count comes from the emoji title count, so it must not exceed emojiImgs.length (107), or
		// getItem and getView go past the end of the array.
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return EmojiInputLayout.emojiImgs[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is, because every cell is a plain ImageView.
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			// 36 dp converted to pixels, e.g. 72 px at density 2.0.
			int size = DisplayUtil.dipToPx(context, 36);
			// AbsListView.LayoutParams is the type a GridView expects for its children.
			img.setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
		}
		img.setImageResource(EmojiInputLayout.emojiImgs[position]);
		return img;
	}
}
