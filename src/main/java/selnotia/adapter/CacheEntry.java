/*
 * Mutable holder whose drawable field is filled in once an image loads; it stays null until then.
 */
package selnotia.adapter;

import android.graphics.drawable.Drawable;

/**
 * 加载中图片的目标：图片到了放进 drawable。
 */
public class CacheEntry {
	public Drawable drawable;
}
