/*
 * A dialog that inflates a layout and uses it as content, sized in dip converted to pixels. create
 * builds the standard 200x200 dip loading layout with the dialog theme, attaches the optional
 * click listener to that content, and shows the dialog before returning it.
 */
package selnotia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;

/**
 * 显示一个等待布局的对话框，宽高以 dip 计。
 */
public class LoadingDialog extends Dialog {

	View contentView;

	public LoadingDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		contentView = LayoutInflater.from(context).inflate(layout, null);
		setContentView(contentView, new ViewGroup.LayoutParams(
				DisplayUtil.dipToPx(context, width), DisplayUtil.dipToPx(context, height)));
	}

	/** 建好并立即显示；listener 为点击等待布局时的处理，可为 null。 */
	public static LoadingDialog create(Context context, View.OnClickListener listener) {
		LoadingDialog dialog = new LoadingDialog(context, 200, 200, R.layout.loading, R.style.Theme_dialog);
		dialog.contentView.setOnClickListener(listener);
		dialog.show();
		return dialog;
	}
}
