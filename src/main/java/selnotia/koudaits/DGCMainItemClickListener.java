/*
 * Opens the channel at the tapped position on the main activity through openPindao.
 */
package selnotia.koudaits;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class DGCMainItemClickListener implements AdapterView.OnItemClickListener {
	final DGCMainActivity activity;
	final ArrayList items;

	DGCMainItemClickListener(DGCMainActivity a, ArrayList o) {
		activity = a;
		items = o;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored when the list is null or the position is at or past its size.
		if (items == null || position >= items.size())
			return;
		activity.openPindao(position);
	}
}
