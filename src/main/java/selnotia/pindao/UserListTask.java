package selnotia.pindao;

import org.json.JSONObject;

/**
 * 界面线程里用云端的回应：有列表就换上、存下、记版本并告诉监听者；云端没有就存下本地的列表并上传。
 */
class UserListTask implements Runnable {
	final PindaoInfoCacher cacher;

	UserListTask(PindaoInfoCacher cacher) {
		this.cacher = cacher;
	}

	@Override
	public void run() {
		JSONObject json = cacher.cachedJson;
		// The uid for the stored version comes from the ibg_udid value in the store.
		String uid = cacher.store.getValue("ibg_udid");
		if (json.has("list")) {
			cacher.loadFromJson(json);
			cacher.savePindaoList();
			cacher.prefs.setVersion(uid, json.optInt("ver"));
			cacher.defaultListener.onListChanged(cacher.pindaoList);
		} else if (cacher.savePindaoList()) {
			cacher.saveUserList();
		}
	}
}
