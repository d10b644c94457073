/*
 * A row model for channel lists. info links back to the shared PindaoInfo2, while the other fields
 * are that row's display values. JiaToggleClickListener flips followed only after its store call
 * succeeds.
 */
package selnotia.pindao;

import android.graphics.drawable.Drawable;

/**
 * 频道列表的一行：info 是频道本身，其余是显示用的内容和开关。
 */
public class PindaoItem {
	public PindaoInfo2 info;
	public String title;
	public String desc;
	public String addr;
	public String imgId;
	public String tips;
	public int userNum;
	public int distance;
	public Drawable logo;
	public boolean followed;
	public boolean showDesc;
	public boolean showUserNum;
	public boolean showDistance;
	public boolean visible;
	public boolean clickable;
	public boolean hidden;
	public boolean removable;
	public boolean editable;
	public boolean checked;
	public boolean expanded;
	public int type;
	public int status;
	public int count;
}
