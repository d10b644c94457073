/*
 * Bean for one conversation row with a shop. It holds the shop id and name, an image id, the
 * latest message text, its time string and an icon drawable. The getters and setters only store
 * and return values, with no checks or formatting, so the time must already be formatted when set.
 */
package selnotia.adapter;

import android.graphics.drawable.Drawable;

/**
 * 与一个商家的对话：商家、最新一条消息和时间。
 */
public class ShopMsg {
	private String shopId;
	private String shopName;
	private String imgId;
	private String msg;
	private String saveTime;
	/**
	 * Starts as null and is set separately from imgId, so a row can have an image id before its
	 * icon is loaded.
	 */
	private Drawable icon;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/** 已格式化的时间 */
	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
