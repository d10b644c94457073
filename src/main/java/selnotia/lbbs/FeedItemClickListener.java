/*
 * Maps a clicked row to a feed and asks PortalManager to parse the feed's cs string into a portal
 * entry. It then starts the intent that entry builds, or shows a toast when parsing or building
 * fails.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import selnotia.imgtext.PortalEntry;
import selnotia.imgtext.PortalManager;
import selnotia.sns.FeedItem;

/**
 * 点频道主页里的一条动态：打开它的传送门。
 */
class FeedItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsMainCardListActivity activity;

	FeedItemClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Header rows shift positions. With one header, a click on row 3 is feed index 2, and a
		// header click gives -1 and is ignored.
		pos -= activity.feedListView.getHeaderViewsCount();
		if (activity.feeds == null || pos < 0 || pos >= activity.feeds.size())
			return;
		FeedItem item = activity.feeds.get(pos);

		// PortalManager is created lazily here on the first click if nothing has set it up yet.
		if (PortalManager.instance == null)
			PortalManager.init(activity);
		// Newlines become the two characters backslash and n before parsing, and a null cs becomes
		// the empty string.
		String cs = item.cs != null ? item.cs.replace("\n", "\\n") : "";
		PortalEntry pe = PortalManager.instance.parse(activity.retInfoView, cs);
		Intent intent = pe == null ? null : pe.buildIntent();
		// A null entry means cs was not understood, and an entry with no intent means it cannot be
		// opened; this choice sets the toast text.
		if (intent != null)
			activity.startActivity(intent);
		else
			Toast.makeText(activity, pe == null ? "未知的传送门" : "无法打开传送门", Toast.LENGTH_SHORT).show();
	}
}
