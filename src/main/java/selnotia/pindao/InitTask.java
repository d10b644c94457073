/*
 * Sets up the shared state of a PindaoNewsService when run. It creates the pref store and reuses
 * or creates the image loader, then the info cacher and the parser. It assigns the cached channel
 * list to feedItems and then asks for a fresh list. User status is loaded only when the app has
 * not just started. The order matters: the cacher receives prefs and imageLoader, so both must
 * exist first.
 */
package selnotia.pindao;

import selnotia.store.PrefStore;
import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;

class InitTask implements Runnable {
	final PindaoNewsService service;

	InitTask(final PindaoNewsService pindaoNewsService) {
		service = pindaoNewsService;
	}

	@Override
	public void run() {
		service.prefs = new PrefStore(service.appContext);

		// An existing loader is kept, so running this task again only resets its corner radius and
		// default bitmap.
		service.imageLoader = (service.imageLoader != null ? service.imageLoader : new CutImageLoader(service, 100, 100));
		service.imageLoader.roundRadius = DisplayUtil.dipToPx(service.appContext, 10.0);
		service.imageLoader.defaultBitmap = service.imageLoader
				.loadResourceBitmap(R.drawable.chanel_picture_new);

		service.pindaoStore = (service.pindaoStore != null ? service.pindaoStore : new PindaoInfoCacher(
				service, service.prefs, service.imageLoader, false, service.listener, null));
		service.pindaoHelper = (service.pindaoHelper != null ? service.pindaoHelper : new PindaoInfoParser(
				service));

		// The stored list is assigned before fetchNewPindaoList is called.
		service.feedItems = service.pindaoStore.loadPindaoList();
		service.pindaoStore.fetchNewPindaoList();

		if (service.hasHuashuoFeed()) {
		}

		boolean isAppStartNow = service.isAppJustStarted();

		Logger.log(service.logTag, "isAppStartNow:" + isAppStartNow);

		if (!isAppStartNow) {
			service.loadUserStatus();
		}
	}
}
