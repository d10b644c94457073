/*
 * Holds the fields that MyOrderInfoActivity reads from one JSON order; OrderAdapter.bindOrder
 * reads them directly inside the package, and only orderId has a getter.
 */
package selnotia.basic;

/**
 * An order of phone_user_order_url: the shop, the receiver, the amount, and whether the shop
 * answered or refused it.
 */
public class OrderItem {
	String orderId;
	String shopId;
	String shopName;
	String user;
	String phone;
	String address;
	/**
	 * Kept as text so the amount shows as the server sent it.
	 */
	String money;
	boolean replyBack;
	boolean refuseBack;
	/**
	 * Seconds; bindOrder multiplies by 1000 before formatting.
	 */
	long saveTime;

	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public void setShopId(String shopId) { this.shopId = shopId; }
	public void setShopName(String shopName) { this.shopName = shopName; }
	public void setUser(String user) { this.user = user; }
	public void setPhone(String phone) { this.phone = phone; }
	public void setAddress(String address) { this.address = address; }
	public void setMoney(String money) { this.money = money; }
	public void setReplyBack(boolean replyBack) { this.replyBack = replyBack; }
	public void setRefuseBack(boolean refuseBack) { this.refuseBack = refuseBack; }
	public void setSaveTime(long saveTime) { this.saveTime = saveTime; }
}
