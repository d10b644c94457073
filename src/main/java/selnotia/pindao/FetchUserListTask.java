/*
 * Reads the udid from the key-value store, looks up the saved version for that udid, and passes
 * the version to requestUserList on the same cacher.
 */
package selnotia.pindao;

/**
 * fetchNewPindaoList 延时后跑：按本地的版本号向云端要更新的列表。
 */
class FetchUserListTask implements Runnable {
	final PindaoInfoCacher cacher;

	FetchUserListTask(PindaoInfoCacher cacher) {
		this.cacher = cacher;
	}

	@Override
	public void run() {
		cacher.requestUserList(cacher.prefs.getVersion(cacher.store.getValue("ibg_udid")));
	}
}
