/*
 * Stores the synced channel list in the service's feedItems. Only the reference is assigned, so
 * both sides share one list object.
 */
package selnotia.pindao;

import java.util.ArrayList;

/**
 * 云同步换来了新的频道列表：服务里记下它。
 */
class ServiceListListener implements PindaoInfoCacher.PindaoListListener {
	final PindaoNewsService service;

	ServiceListListener(PindaoNewsService service) {
		this.service = service;
	}

	@Override
	public void onListChanged(ArrayList<PindaoInfo2> pindaoList) {
		service.feedItems = pindaoList;
	}
}
