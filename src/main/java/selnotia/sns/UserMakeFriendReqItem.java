/*
 * Mutable record of one friend request: its id, the sender's identity, the request kind, its time
 * and avatar images.
 */
package selnotia.sns;

import android.graphics.drawable.Drawable;

/**
 * 一条好友请求。flag 2 为加朋友，其余为加网友。
 */
public class UserMakeFriendReqItem {
	public String mfId;
	public String uid;
	public String userName;
	public String txId;
	public int flag;
	public long time;
	public Drawable avatar;
	public Drawable defaultAvatar;
}
