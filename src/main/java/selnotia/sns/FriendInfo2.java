/*
 * Plain mutable record of one person in a friends list: identifiers, profile and contact strings,
 * a timestamp, a new-item count and two avatar drawables.
 */
package selnotia.sns;

import android.graphics.drawable.Drawable;

/**
 * 好友列表里的一位朋友、网友或陌生人。time 以秒计。
 */
public class FriendInfo2 {
	public String uid;
	public long time;
	public String name;
	public String nick;
	public String txId;
	public String desc;
	public String homeAddr;
	public String email;
	public String phone;
	public String qq;
	public String shortNum;
	public int newCount;
	public Drawable avatar;
	public Drawable defaultAvatar;
}
