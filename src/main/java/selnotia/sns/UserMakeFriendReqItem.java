package selnotia.sns;

import android.graphics.drawable.Drawable;

/**
 * 一条好友请求。flag 2 为加朋友，其余为加网友；image 是载入的头像，avatar 是缺省头像。
 */
public class UserMakeFriendReqItem {
	public String mfId;
	public String uid;
	public String userName;
	public String txId;
	public int flag;
	public long time;
	public Drawable image;
	public Drawable avatar;
}
