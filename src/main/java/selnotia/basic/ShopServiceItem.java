package selnotia.basic;

import android.graphics.drawable.Drawable;

/**
 * A service a shop offers, with the count the user picked (a decimal string, "0" at first).
 */
public class ShopServiceItem {
	public String imageId;
	Drawable imageDrawable;
	String name;
	String price;
	String desc;
	String number = "0";

	public Drawable getImageDrawable() {
		return imageDrawable;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getDesc() {
		return desc;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
