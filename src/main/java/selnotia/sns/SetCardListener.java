/*
 * Dialog button handler that starts MyCardActivity from whatever activity it is given; it ignores
 * the pressed button index and passes no extras.
 */
package selnotia.sns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import selnotia.circle.MyCardActivity;

/**
 * “设置”名片：打开我的名片。
 */
class SetCardListener implements DialogInterface.OnClickListener {
	final Activity activity;

	SetCardListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, MyCardActivity.class));
	}
}
