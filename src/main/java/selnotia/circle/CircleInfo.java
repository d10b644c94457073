/*
 * Plain data holder for one circle, with public fields and no logic, so callers set and read the
 * fields directly.
 */
package selnotia.circle;

import android.graphics.drawable.Drawable;

/**
 * 一个云通讯录（圈子）。flag：0 创建者，1 管理员，2 成员；各 *Cnt 是未读数，circleCnt 决定列表上的未读标记。
 */
public class CircleInfo {
	public String cid;
	public String name;
	public String desc;
	public String kind;
	public String createUid;
	public String userName;
	public String txId;
	public String imgId;
	/**
	 * Longitude and latitude are held as doubles, and no range is enforced here.
	 */
	public double gpsLng;
	public double gpsLat;
	public long createTime;
	public int num;
	public int flag;
	public int circleCnt;
	public int memCnt;
	public int msgCnt;
	public int nfyCnt;
	public int checkCnt;
	public Drawable logo;
	public Drawable defaultLogo;
	public boolean matched;
}
