/*
 * Public-field record for one member card: contact fields, a role flag, avatar and role drawables,
 * and a matched flag. It has no logic of its own.
 */
package selnotia.adapter;

import android.graphics.drawable.Drawable;

/**
 * 云通讯录的成员名片。flag：0 创建者，1 管理员，2 成员。
 */
public class CircleMember {
	public String uid;
	public String name;
	public String desc;
	public String email;
	public String homeAddr;
	public String phone;
	public String qq;
	public String shortNum;
	public String txId;
	public int flag;
	public Drawable avatar;
	public Drawable defaultAvatar;
	public Drawable roleIcon;
	public boolean matched;
}
