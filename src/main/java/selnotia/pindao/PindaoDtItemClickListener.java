/*
 * Each section's grid gets its own listener holding that section, so position indexes
 * section.items rather than the full list.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 首页一节里点一个频道：清掉它的新帖数，按 PindaoInfoParser 打开它。
 */
class PindaoDtItemClickListener implements AdapterView.OnItemClickListener {
	final PindaoDtAdapter adapter;
	final PindaoDtItem section;

	PindaoDtItemClickListener(PindaoDtAdapter adapter, PindaoDtItem section) {
		this.adapter = adapter;
		this.section = section;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PindaoInfo2 info = section.items.get(position);
		Intent intent = adapter.iconLoader.createIntent(info);
		// With no Intent, nothing opens and the count stays.
		if (intent == null)
			return;
		// Only newsNum is reset, not dynamicNum. The adapter is notified before the channel opens,
		// so the badge clears right away.
		info.newsNum = 0;
		adapter.notifyDataSetChanged();
		adapter.context.startActivity(intent);
	}
}
