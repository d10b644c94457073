/*
 * Plain data holder whose public fields are filled and read by other classes. It has no logic.
 */
package selnotia.koudaits;

import android.graphics.drawable.Drawable;

/**
 * 社群。logo 是图片 id，kind 是它的 app_kind。
 */
public class ShequnInfo {
	public String id;
	public String name;
	public String logo;
	public Drawable logoDrawable;
	public int distance;
	public String kind;
}
