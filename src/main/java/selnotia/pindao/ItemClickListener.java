/*
 * Looks up the tapped row in pindaoItems by position, asks pindaoHelper for an Intent, and starts
 * that Intent.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点列表里的频道：清掉新帖、动态数，打开它；回来时只重画列表。
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final PindaoDGCActivity activity;

	ItemClickListener(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PindaoInfo2 info = activity.pindaoItems.get(position);
		Intent intent = activity.pindaoHelper.createIntent(info);
		// A null Intent means the channel cannot be opened, and its counts are left untouched.
		if (intent == null)
			return;
		info.newsNum = 0;
		info.dynamicNum = 0;
		// opFlag records that the page was left to open a channel. It is set before startActivity
		// so it is already in place when the page resumes.
		activity.opFlag = PindaoDGCActivity.IntoMode.INTO_PD;
		activity.startActivity(intent);
	}
}
