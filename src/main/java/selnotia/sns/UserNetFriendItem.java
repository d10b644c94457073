/*
 * Mutable record of one user's profile and contact fields, with a last-active time in seconds and
 * avatar images.
 */
package selnotia.sns;

import android.graphics.drawable.Drawable;

/**
 * 用户资料（朋友、网友、个人主页）。lastTime 以秒计。
 */
public class UserNetFriendItem {
	public String uid;
	public String name;
	public String nick;
	public String txId;
	public String desc;
	public String homeAddr;
	public String email;
	public String phone;
	public String qq;
	public String shortNum;
	public long lastTime;
	public int gfNew;
	public Drawable avatar;
	public Drawable defaultAvatar;
}
