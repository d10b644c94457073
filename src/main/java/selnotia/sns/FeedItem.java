/*
 * A plain data holder for one feed entry, with public fields and no behaviour. AvatarLoadCallback
 * sets avatarDrawable when the author's avatar loads, and the click listeners read uid, userName,
 * txId, kindId and kind.
 */
package selnotia.sns;

import android.graphics.drawable.Drawable;

/**
 * 动态。cs 是它的传送门文本，saveTime 以秒计。
 */
public class FeedItem {
	public String feedId;
	public String userName;
	public String uid;
	public String title;
	public String content;
	public String locAddr;
	public String msg;
	public String kindId;
	public String kind;
	public long saveTime;
	public String txId;
	public String cs;
	public String tips;
	public boolean readed;
	public Drawable avatarDrawable;
	public boolean timeClickable;
	public boolean needTypeset;
	public boolean hideImage;
	public boolean selected;
}
