/*
 * Listens for changes to the cached channel list. It only logs how many channels arrived, counting
 * a null list as 0, and changes nothing on the share screen.
 */
package selnotia.basic;

import java.util.ArrayList;

import selnotia.log.Logger;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;

class ShareLoaderCallback implements PindaoInfoCacher.PindaoListListener {
	final UserRegistShareAppActivity activity;

	ShareLoaderCallback(UserRegistShareAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onListChanged(ArrayList<PindaoInfo2> pindaoList) {
		Logger.debug(SelnotiaBaseActivity.TAG, "pindao list:" + (pindaoList != null ? pindaoList.size() : 0));
	}
}
