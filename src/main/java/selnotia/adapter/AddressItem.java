/*
 * Plain bean for one delivery address. It holds the address id, the recipient's name and phone,
 * the address text and a selected flag. Fields start as null or false, and the getters and setters
 * only store and return values, with no checks.
 */
package selnotia.adapter;

/**
 * 收货人地址。
 */
public class AddressItem {
	private String addrId;
	private String name;
	private String phone;
	private String address;
	private boolean selected;

	public String getAddrId() {
		return addrId;
	}

	public void setAddrId(String addrId) {
		this.addrId = addrId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
