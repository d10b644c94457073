/*
 * Confirm button of the SMS dialog: it dismisses the shared SmsVerifyHelper dialog, then starts
 * the countdown on the given button and hint view.
 */
package com.eltevio.dgc.sms;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 确认手机号：关掉对话框，开始 60 秒倒计时（倒计时内不能再要验证码）
 */
class SmsOkListener implements View.OnClickListener {
	final Button button;
	final TextView hintView;
	final String phone;

	SmsOkListener(Button button, TextView hintView, String phone) {
		this.button = button;
		this.hintView = hintView;
		this.phone = phone;
	}

	@Override
	public void onClick(View v) {
		// The dialog is static on SmsVerifyHelper and may already be gone.
		if (SmsVerifyHelper.dialog != null) {
			SmsVerifyHelper.dialog.dismiss();
		}
		SmsVerifyHelper.startCountDown(button, hintView, 0);
	}
}
