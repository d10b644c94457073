/*
 * A vertical layout holding an emoji button above a hidden seven-column grid. Tapping the button
 * goes through EmojiButtonClickListener, which loads emojiTitles on first use, builds the grid
 * adapter and shows or hides the grid. Tapping a cell goes through EmojiItemClickListener, which
 * wraps the title at that index as "[title]" in a JSON result for the InputListener. The drawable
 * array and the title array are matched only by index, so their order must agree.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;

import org.json.JSONObject;

/**
 * 表情按钮和表情面板。点按钮开合面板，点一个表情把 {"ret":true,"mood":"[fNNN]"} 交给 InputListener。
 */
public class EmojiInputLayout extends LinearLayout {
	public static String logTag = "EmojiInputLayout-TAG";

	/** 与 R.array.emoji_titles 按下标一一对应。 */
	public static final int[] emojiImgs = {
			R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005,
			R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011,
			R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017,
			R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023,
			R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029,
			R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035,
			R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039, R.drawable.f040, R.drawable.f041,
			R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047,
			R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053,
			R.drawable.f054, R.drawable.f055, R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059,
			R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063, R.drawable.f064, R.drawable.f065,
			R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071,
			R.drawable.f072, R.drawable.f073, R.drawable.f074, R.drawable.f075, R.drawable.f076, R.drawable.f077,
			R.drawable.f078, R.drawable.f079, R.drawable.f080, R.drawable.f081, R.drawable.f082, R.drawable.f083,
			R.drawable.f084, R.drawable.f085, R.drawable.f086, R.drawable.f087, R.drawable.f088, R.drawable.f089,
			R.drawable.f090, R.drawable.f091, R.drawable.f092, R.drawable.f093, R.drawable.f094, R.drawable.f095,
			R.drawable.f096, R.drawable.f097, R.drawable.f098, R.drawable.f099, R.drawable.f100, R.drawable.f101,
			R.drawable.f102, R.drawable.f103, R.drawable.f104, R.drawable.f105, R.drawable.f106
	};

	/**
	 * onStart fires when the panel opens and onResult once per chosen emoji. The shown caller
	 * ignores onResult's return value.
	 */
	public interface InputListener {
		public void onStart();
		public boolean onResult(JSONObject ret);
	}

	/**
	 * Public so that the button listener can reach resources through it.
	 */
	public Context context = null;
	/**
	 * Null until the panel first opens; updateEmojiViews needs it set.
	 */
	public String[] emojiTitles = null;
	/**
	 * While this is null, tapping an emoji does nothing and opening the panel calls no onStart.
	 */
	InputListener listener = null;
	ImageView emojiButton;
	GridView emojiGrid;

	public EmojiInputLayout(Context context) {
		super(context);
		init(context);
	}

	public EmojiInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Shared by both constructors, so layouts built in code and from XML get the same children.
	 */
	void init(Context context) {
		this.context = context;
		setOrientation(VERTICAL);
		emojiButton = new ImageView(context);
		emojiButton.setImageResource(R.drawable.biaoqing_ico);
		emojiButton.setOnClickListener(new EmojiButtonClickListener(this));
		addView(emojiButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		emojiGrid = new GridView(context);
		// Seven columns fit the 107 icons in 16 rows: 15 full rows and 2 icons in the last.
		emojiGrid.setNumColumns(7);
		emojiGrid.setOnItemClickListener(new EmojiItemClickListener(this));
		// The grid starts hidden, so no adapter is needed until the first open.
		emojiGrid.setVisibility(View.GONE);
		// The fixed height of 160 dp means the rows scroll inside the grid.
		addView(emojiGrid, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(context, 160)));
	}

	public void setListener(InputListener listener) {
		this.listener = listener;
	}

	/** 按 emojiTitles 重建面板。 */
	public void updateEmojiViews() {
		// A fresh adapter sized to the current titles replaces any earlier one.
		emojiGrid.setAdapter(new EmojiGridAdapter(context, emojiTitles.length));
	}

	public void showEmojiPanel(boolean show) {
		emojiGrid.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
