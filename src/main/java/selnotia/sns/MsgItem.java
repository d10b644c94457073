/*
 * Mutable record for one private message or conversation: ids, sender, text content, timestamp,
 * audio length, a count, an isMine flag and avatars.
 */
package selnotia.sns;

import android.graphics.drawable.Drawable;

/**
 * 一条私信或一个会话。time 以秒计，audioLength 以毫秒计。
 */
public class MsgItem {
	public String msgId;
	public String uid;
	public String fromUid;
	public String name;
	public String txId;
	public String content;
	public long time;
	public String xid;
	public String xkind;
	public long audioLength;
	public int newCount;
	public boolean isMine;
	public Drawable avatar;
	public Drawable defaultAvatar;
}
