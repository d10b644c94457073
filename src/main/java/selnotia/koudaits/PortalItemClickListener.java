/*
 * Opens the portal described by a tapped feed item: its cs text is parsed into a portal entry,
 * which builds the intent to start. A parse or intent failure shows a toast instead.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.imgtext.PortalEntry;
import selnotia.imgtext.PortalManager;
import selnotia.sns.FeedItem;

class PortalItemClickListener implements AdapterView.OnItemClickListener {
	final HuashuoNearbyActivity activity;

	PortalItemClickListener(HuashuoNearbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while the feed list or the item at that position is null.
		if (activity.feeds == null)
			return;
		FeedItem feed = activity.feeds.get(position);
		if (feed == null)
			return;
		// The portal manager is initialized lazily on first use.
		if (PortalManager.instance == null) {
			PortalManager.init(activity);
		}
		// Newlines are escaped to backslash and n before parsing, and a null cs becomes empty.
		if (feed.cs != null) {
			feed.cs = feed.cs.replace("\n", "\\n");
		} else {
			feed.cs = "";
		}
		TextView tv = new TextView(activity);
		PortalEntry portal = PortalManager.instance.parse(tv, feed.cs);

		if (portal == null) {
			Toast.makeText(activity, "未知的传送门", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent i = portal.buildIntent();
		if (i != null) {
			activity.startActivity(i);
		} else {
			Toast.makeText(activity, "无法打开传送门", Toast.LENGTH_SHORT).show();
		}
	}
}
