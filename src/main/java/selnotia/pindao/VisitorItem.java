/*
 * Holds one user row as public fields that list adapters fill and read. pm and creator carry the
 * user's standing in a channel, and the long fields hold times and distance.
 */
package selnotia.pindao;

import android.graphics.drawable.Drawable;

/**
 * 用户行：频道成员、访客、附近的人。时间以秒计。
 */
public class VisitorItem {
	public String uid;
	public String name;
	public String txId;
	public Drawable avatar;
	public Drawable defaultAvatar;
	/** 频道权限：1 主，2 管 */
	public int pm;
	public boolean creator;
	public long createTime;
	public long distance;
	public long saveTime;
	public long updateTime;
	/** 关注频道的时间 */
	public long listenedTime;
}
