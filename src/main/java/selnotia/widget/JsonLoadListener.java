package selnotia.widget;

/**
 * 后台读出上次缓存的推荐帖子。
 */
class JsonLoadListener implements Runnable {
	final HuashuoMainImagePreview preview;

	JsonLoadListener(HuashuoMainImagePreview preview) {
		this.preview = preview;
	}

	@Override
	public void run() {
		preview.getCacheInfo();
	}
}
