/*
 * Helpers for SMS verification: phone validation, one shared resend countdown and a confirmation
 * dialog. The countdown and the dialog live in static fields, so each new call replaces the
 * previous one. The dialog's OK button gets an SmsOkListener holding the same button, hint view
 * and phone.
 */
package com.eltevio.dgc.sms;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import selnotia.koudaits.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsVerifyHelper {
	public static CountDownTimer countDownTimer;
	static Dialog dialog;
	private static String titleText = "";
	private static String hintText = "";
	public static long remainingSeconds = 0;

	/**
	 * 判断手机号码是否合格
	 */
	public static boolean isValidPhone(Context context, String mobile) {
		boolean ret = false;
		if (!TextUtils.isEmpty(mobile)) {
			// Needs exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more. Because
			// matches() checks the whole string, spaces or a +86 prefix make it fail.
			Pattern p = Pattern.compile("^[1](3|5|7|8|4)\\d{9}");
			Matcher m = p.matcher(mobile);
			ret = m.matches();
		}
		return ret;
	}

	public static long getRemainingSeconds() {
		return remainingSeconds;
	}

	public static void setRemainingSeconds(long remainingSeconds) {
		SmsVerifyHelper.remainingSeconds = remainingSeconds;
	}

	/**
	 * 启动倒计时，结束后可重新获取（time 为 0 时默认 60 秒）
	 */
	public static void startCountDown(Button button, TextView hintView, long time) {
		// time is in milliseconds; 0 selects 60000 ms, and any other value is used as given.
		long timeMillis = 60 * 1000;
		if (time != 0) {
			timeMillis = time;
		}

		if (hintView != null) {
			hintView.setVisibility(View.VISIBLE);
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Each call builds a new timer with its own duration, button and hint view; the earlier
		// one is cancelled above.
		countDownTimer = new SmsCountDownTimer(timeMillis, 1000, hintView, button);
		countDownTimer.start();

	}

	public static Dialog createVerifyDialog(Context context, final String phone, Button button, TextView hintView) {

		View mainView = LayoutInflater.from(context).inflate(R.layout.activity_sms_dialog, null);
		TextView tvDialogHint = (TextView) mainView.findViewById(R.id.tv_dialog_hint);
		// 提示确认手机号码
		tvDialogHint.setText(Html.fromHtml(context.getString(R.string.sms_make_sure_mobile_detail)
				+ formatPhoneNumber(phone)));
		// 确认按钮,设置点击事件
		Button okButton = (Button) mainView.findViewById(R.id.sms_ok_btn);
		okButton.setOnClickListener(new SmsOkListener(button, hintView, phone));
		// 取消按钮，点击事件
		Button cancelButton = (Button) mainView.findViewById(R.id.sms_no_btn);

		cancelButton.setOnClickListener(new SmsCancelListener());
		// Each call replaces the static dialog, so the earlier one is no longer held here.
		dialog = null;
		dialog = new Dialog(context);
		dialog.setContentView(mainView);
		dialog.setTitle(Html.fromHtml(context.getString(R.string.sms_make_sure_mobile_title)));
		return dialog;
	}

	private static String formatPhoneNumber(String phone) {
		if (phone == null)
			return "";
		StringBuilder builder = new StringBuilder(phone);
		builder.reverse();
		int len = builder.length();
		// Spaces go in from the right in groups of four, and len is fixed before the loop. For
		// "13812345678", the reversed text of 11 characters gets spaces at 4 and 9, and reversing
		// back gives "+86 138 1234 5678".
		for (int i = 4; i < len; i += 5) {
			builder.insert(i, ' ');
		}
		builder.reverse();
		return "+86 " + builder.toString();
	}

}
