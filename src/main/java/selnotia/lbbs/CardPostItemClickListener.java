/*
 * Passes every list click unchanged to the activity's own onItemClick, so all click handling stays
 * in the activity.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.AdapterView;

/**
 * 频道主页帖子列表的点击：交给页面打开帖子详情。
 */
class CardPostItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsMainCardListActivity activity;

	CardPostItemClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		activity.onItemClick(parent, view, pos, id);
	}
}
