/*
 * Mutable row record for the net-friend or stranger list, holding ids, name, a timestamp, a count
 * and two avatar drawables.
 */
package selnotia.sns;

import android.graphics.drawable.Drawable;

/**
 * 网友或陌生人列表的一行。time 以秒计。
 */
public class FriendItem2 {
	public String uid;
	public String name;
	public String txId;
	public long time;
	public int newCount;
	public Drawable avatar;
	public Drawable defaultAvatar;
}
