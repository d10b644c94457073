/*
 * Sets both opFlag and opFlag2 to INTO_ADD before opening the add-channel screen, which marks for
 * the activity that the add screen was entered.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;

/**
 * 标题栏的“+”：打开添加频道；回来前每次关注变动都重读列表。
 */
class TitleOpClickListener implements View.OnClickListener {
	final PindaoDGCActivity activity;

	TitleOpClickListener(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.opFlag = PindaoDGCActivity.IntoMode.INTO_ADD;
		activity.opFlag2 = PindaoDGCActivity.IntoMode.INTO_ADD;
		activity.startActivity(new Intent(activity, DGCPindaoJiaActivity.class));
	}
}
