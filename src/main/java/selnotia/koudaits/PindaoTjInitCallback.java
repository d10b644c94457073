/*
 * Merges the list from PindaoPrefs.getInitPindaoList into the activity's PindaoInfoCacher. This
 * happens only when the reply's ret is true and no user is logged in. If anything was added, both
 * lists are saved and a refresh broadcast is sent.
 */
package selnotia.koudaits;

import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;

import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoPrefs;
import selnotia.log.Logger;

class PindaoTjInitCallback implements PindaoPrefs.TjListCallback {
	final PindaoTjInitRunnable owner;

	PindaoTjInitCallback(final PindaoTjInitRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onTjResult(JSONObject json) {
		if (json != null) {
			try {
				// A false ret, a logged-in user, or a ret that cannot be read as a boolean ends
				// the callback with nothing changed; a null reply does too.
				if (!json.getBoolean("ret"))
					return;
				if (owner.activity.isLoggedIn())
					return;
			} catch (Exception e) {
				return;
			}
			ArrayList<PindaoInfo2> pindaoInitList = owner.activity.pindaoConfig
					.getInitPindaoList();
			// An existing cacher is reused, so items added here land in the instance the activity
			// already holds.
			owner.activity.database = owner.activity.database == null ? new PindaoInfoCacher(
					owner.activity, owner.activity.store, null, false, null, null)
					: owner.activity.database;
			boolean needUpdate = false;
			// add every recommended pindao that is not yet in the local list
			for (int i = 0; pindaoInitList != null && i < pindaoInitList.size(); i++) {
				PindaoInfo2 pinfo = pindaoInitList.get(i);
				if (pinfo != null) {
					// An item counts as present only when both its id and its kind match; a
					// negative index means it is absent.
					int index = owner.activity.database.indexOfItem(pinfo.id, pinfo.kind);
					if (index < 0) {
						// needUpdate is set only when addItem reports success, but the log line
						// runs either way.
						if (owner.activity.database.addItem(pinfo))
							needUpdate = true;
						Logger.log(HuashuoViewMenuActivity.TAG,
								"re-add-commfunc-pd:" + pinfo.title);
					}
				}
			}
			if (needUpdate) {
				owner.activity.database.savePindaoList();
				owner.activity.database.saveUserList();
				String refreshAction = owner.activity.getResources().getString(
						R.string.pindao_list_need_refresh);
				Intent i = new Intent(refreshAction);
				owner.activity.sendBroadcast(i);

				Logger.log(HuashuoViewMenuActivity.TAG,
						"get tjpd from network! and add to init-list!");
			}
		}
	}
}
