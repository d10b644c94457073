/*
 * Runs on the handler's thread and calls the layout's parseShopInfo.
 */
package selnotia.widget;

/**
 * 界面线程里解析店铺信息并刷新显示。
 */
class ShopInfoRunnable implements Runnable {
	final ShopInfoLayout layout;

	ShopInfoRunnable(ShopInfoLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.parseShopInfo();
	}
}
