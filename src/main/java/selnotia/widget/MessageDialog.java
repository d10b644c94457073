/*
 * A themed dialog built from one inflated layout whose title, message, body area and button bar
 * are looked up once and kept in fields; each setter returns the dialog, so calls chain. Buttons
 * are the layout's three fixed buttons, picked by flag, then shown and wired through
 * MessageButtonClickListener. That listener reads closeOnClick at click time, so setCloseOnClick
 * works whether it is called before or after buttons are added.
 */
package selnotia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.koudaits.R;

/**
 * 链式调用的自定义对话框：标题、消息、可选的内容视图和最多三个按钮。
 * 按钮标志 1=确定（左）、2=中间、4=取消（右）。
 */
public class MessageDialog extends Dialog {
	TextView titleView, messageView;
	LinearLayout bodyArea, buttonBar;
	/**
	 * Read on every click, not when a button is added.
	 */
	boolean closeOnClick = true;

	public MessageDialog(Context context, int theme) {
		super(context, theme);
		View root = LayoutInflater.from(context).inflate(R.layout.message_dialog, null);
		titleView = (TextView) root.findViewById(R.id.title);
		messageView = (TextView) root.findViewById(R.id.message);
		bodyArea = (LinearLayout) root.findViewById(R.id.body);
		buttonBar = (LinearLayout) root.findViewById(R.id.buttons);
		setContentView(root);
	}

	public static MessageDialog create(Context context) {
		return new MessageDialog(context, R.style.Theme_dialog);
	}

	/** 显示在对话框自己的标题栏里（String 参数的重载，返回自身便于链式调用）。 */
	public MessageDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public MessageDialog setMessage(String msg) {
		messageView.setText(msg);
		return this;
	}

	/** 内容视图放在消息下面，替换之前的内容。 */
	public MessageDialog setBody(View view) {
		bodyArea.removeAllViews();
		// The body fills the width and takes the height of its content.
		bodyArea.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		bodyArea.setVisibility(View.VISIBLE);
		return this;
	}

	Button buttonOf(int flag) {
		// Any flag other than 1 or 2 maps to the cancel button, so flag 4 and any unknown flag
		// pick the same button.
		int id = flag == 1 ? R.id.btn_ok : (flag == 2 ? R.id.btn_middle : R.id.btn_cancel);
		return (Button) buttonBar.findViewById(id);
	}

	/** listener 可为 null：点击只关闭对话框。 */
	public MessageDialog addButton(String label, int flag, View.OnClickListener listener) {
		Button b = buttonOf(flag);
		b.setText(label);
		b.setVisibility(View.VISIBLE);
		// Calling again with the same flag reuses that button and replaces its label and listener.
		b.setOnClickListener(new MessageButtonClickListener(this, listener));
		return this;
	}

	/** 使用默认文字的按钮：1 "确定"，2 "忽略"，4 "取消"。 */
	public MessageDialog setButton(int flag, View.OnClickListener listener) {
		// Unknown flags get the cancel label, which matches the button buttonOf picks for them.
		return addButton(flag == 1 ? "确定" : (flag == 2 ? "忽略" : "取消"), flag, listener);
	}

	public MessageDialog setButtonsVisibility(int visibility) {
		buttonBar.setVisibility(visibility);
		return this;
	}

	public MessageDialog setMessageVisibility(int visibility) {
		messageView.setVisibility(visibility);
		return this;
	}

	public MessageDialog setCustomViewVisibility(int visibility) {
		bodyArea.setVisibility(visibility);
		return this;
	}

	/** gravity 作用于消息和内容区，0 为靠左上。 */
	public MessageDialog setAlign(int gravity) {
		messageView.setGravity(gravity);
		bodyArea.setGravity(gravity);
		return this;
	}

	public MessageDialog setOutsideDismiss(boolean dismiss) {
		setCanceledOnTouchOutside(dismiss);
		return this;
	}

	/** 默认点击任一按钮后关闭对话框；关掉后只有不带监听器的按钮会关闭。 */
	public MessageDialog setCloseOnClick(boolean close) {
		closeOnClick = close;
		return this;
	}
}
