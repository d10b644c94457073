/*
 * Holds one row of a channel list as plain public fields that the list adapters fill and read.
 * pindaoInfo is the channel itself, and the other fields drive how the row is drawn and whether it
 * shows as followed.
 */
package selnotia.pindao;

import android.graphics.drawable.Drawable;

/**
 * 频道列表（热门、推荐、搜索、生活频道）的一行：pindaoInfo 是频道本身。
 */
public class PindaoListItem {
	public PindaoInfo2 pindaoInfo;
	public String title;
	public String desc;
	public String addr;
	public String imgId;
	public String tips;
	public String keywords;
	public int userNum;
	public int distance;
	public Drawable icon;
	public boolean added;
	public boolean showDesc;
	public boolean showJia;
	public boolean showIcon;
	public boolean enabled;
	public boolean checked;
	public int type;
	public int state;
}
