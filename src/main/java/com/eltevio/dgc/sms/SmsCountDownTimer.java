/*
 * Drives the SMS resend countdown. Each tick stores the whole seconds left in SmsVerifyHelper and
 * shows them on the hint view, and onFinish sets the value back to 0 and shows the resend label.
 */
package com.eltevio.dgc.sms;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import selnotia.koudaits.R;

final class SmsCountDownTimer extends CountDownTimer {
	final TextView hintView;
	final Button button;

	SmsCountDownTimer(long startTime, long interval, TextView hintView, Button button) {
		super(startTime, interval);
		this.hintView = hintView;
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59800 ms left shows as 59 seconds.
		long remainSeconds = (millisUntilFinished / 1000);
		SmsVerifyHelper.setRemainingSeconds(remainSeconds);
		if (hintView != null) {
			button.setBackgroundResource(R.drawable.corners_green_un_chose_bg);
			hintView.setText(remainSeconds + "秒");
		}
	}

	@Override
	public void onFinish() {
		SmsVerifyHelper.setRemainingSeconds(0);
		if (hintView != null) {
			button.setBackgroundResource(R.drawable.corners_green_btn_selector);
			hintView.setText("重新获取");
		}
	}

}
