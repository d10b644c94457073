/*
 * Builds a one-line EditText and shows it in a MessageDialog with a search button and a cancel
 * button.
 */
package selnotia.post;

import android.view.View;
import android.widget.EditText;

import selnotia.widget.MessageDialog;

/**
 * 标题栏的搜索：弹出输入框，按关键词搜频道。
 */
class TitleOpListener implements View.OnClickListener {
	final DFMHPindaoJiaAttentionActivity activity;

	TitleOpListener(DFMHPindaoJiaAttentionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		EditText input = new EditText(activity);
		input.setHint("频道名称或者频道ID");
		input.setSingleLine(true);
		// Prefills the previous search key so it can be edited; before the first search the box
		// starts empty and shows only the hint.
		if (activity.searchKey != null)
			input.setText(activity.searchKey);
		// The search button gets a SearchKeyListener that reads this EditText; cancel is given a
		// null listener.
		MessageDialog.create(activity).setTitle("搜索频道").setBody(input)
				.addButton("搜索", 1, new SearchKeyListener(activity, input))
				.addButton("取消", 4, null).show();
	}
}
