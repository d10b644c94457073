/*
 * Read-only accessors over a shop's public fields. The values are assigned directly to those
 * fields.
 */
package selnotia.adapter;

/**
 * 附近的商家；distance 以米计。
 */
public class ShopItem {
	public String name;
	public String address;
	public String phone;
	public int distance;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public int getDistance() {
		return distance;
	}
}
