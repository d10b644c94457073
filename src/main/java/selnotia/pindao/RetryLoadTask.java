/*
 * Repeats the user-list request with the version saved in requestVersion.
 */
package selnotia.pindao;

/**
 * 没连上网时稍后再向云端要一次列表。
 */
class RetryLoadTask implements Runnable {
	final PindaoInfoCacher cacher;

	RetryLoadTask(PindaoInfoCacher cacher) {
		this.cacher = cacher;
	}

	@Override
	public void run() {
		cacher.requestUserList(cacher.requestVersion);
	}
}
