/*
 * A MessageDialog whose body is an AudioTextRecord bound to the dialog's context as an activity.
 * The message is hidden, and a cancel button with no listener closes the dialog. closeOnClick is
 * off, so buttons added with setActionButton stay open after their listener runs.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import selnotia.store.PrefStore;

/**
 * 回复、编辑发言用的对话框：内容是一个文字+语音+图片输入区，动作按钮按下后不自动关闭，
 * 由调用者在提交成功后关闭。
 */
public class ReplyDialog extends MessageDialog {

	AudioTextRecord inputView;

	public ReplyDialog(Context context, int theme) {
		super(context, theme);
		inputView = new AudioTextRecord(context);
		// The context must be an Activity, or this cast throws.
		inputView.setActivity((Activity) context);
		setMessageVisibility(View.GONE);
		setBody(inputView);
		setButton(4, null);
		setCloseOnClick(false);
	}

	public AudioTextRecord getInputView() {
		return inputView;
	}

	/** kind 是录音文件名里的分类（如 post_reply、sub_reply）。 */
	public void setContent(String kind, String audioId, long audioLen, String text) {
		// The device id stored in preferences goes into the record info along with the kind.
		String udid = new PrefStore(getContext()).getValue("ibg_udid");
		inputView.setRecordInfo(text, audioLen, audioId, udid, kind, true, false);
	}

	@Override
	public ReplyDialog setTitle(String title) {
		super.setTitle(title);
		return this;
	}

	public ReplyDialog setActionButton(int flag, String label, View.OnClickListener listener) {
		addButton(label, flag, listener);
		return this;
	}
}
