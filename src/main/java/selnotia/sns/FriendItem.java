/*
 * Mutable record for one user found by a search: ids, name and two avatar drawables.
 */
package selnotia.sns;

import android.graphics.drawable.Drawable;

/**
 * 搜索到的用户。
 */
public class FriendItem {
	public String uid;
	public String name;
	public String txId;
	public Drawable avatar;
	public Drawable defaultAvatar;
}
