/*
 * Cancel button of the SMS code dialog; the null check covers clicks when no dialog is held.
 */
package com.eltevio.dgc.sms;

import android.view.View;

/**
 * 不发验证码，关掉对话框
 */
class SmsCancelListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (SmsVerifyHelper.dialog != null) {
			SmsVerifyHelper.dialog.dismiss();
		}
	}
}
