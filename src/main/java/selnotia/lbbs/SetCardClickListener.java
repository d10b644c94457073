/*
 * Dialog button handler that opens MyCardActivity so the user can set up their own card, which is
 * needed before adding a friend. The clicked button index is not used.
 */
package selnotia.lbbs;

import android.content.DialogInterface;
import android.content.Intent;

import selnotia.circle.MyCardActivity;

/**
 * 加朋友前需要名片：去设置自己的名片。
 */
class SetCardClickListener implements DialogInterface.OnClickListener {
	final LbbsUserPageActivity activity;

	SetCardClickListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, MyCardActivity.class));
	}
}
