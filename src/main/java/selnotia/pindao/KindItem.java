/*
 * A plain holder for a display name and a Drawable; nothing here loads the icon.
 */
package selnotia.pindao;

import android.graphics.drawable.Drawable;

/**
 * 关注频道的一种：名称和图标。
 */
public class KindItem {
	public String name;
	public Drawable icon;
}
