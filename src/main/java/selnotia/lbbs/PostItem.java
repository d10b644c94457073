/*
 * Mutable data holder for one post; it has public fields and no behaviour beyond starting its
 * image list and size map empty.
 */
package selnotia.lbbs;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题（帖子）：列表各项和帖子详情共用。时间以秒计。
 */
public class PostItem {
	public String postId;
	public String subject;
	public String simple;
	public String content;
	public String userName;
	public String uid;
	public String txId;
	public String kind;
	public String kindId;
	public String kindDesc;
	public String kindImgId;
	public int label;
	public int flag;
	public String locAddr;
	public long distance;
	public long createTime;
	public long editTime;
	public long replyNum;
	public long subrNum;
	public String audioId;
	public long audioLen;
	public boolean hasImg;
	public String imgId;
	/**
	 * imgIds and imgSizes start empty rather than null, so readers can iterate them without null
	 * checks.
	 */
	public List<String> imgIds = new ArrayList<String>();
	/** 图片 id → {w, h} */
	public Map<String, Map<String, String>> imgSizes = new HashMap<String, Map<String, String>>();
	/**
	 * Loaded drawables are kept on the item next to its data fields.
	 */
	public Drawable avatarDrawable;
	public Drawable defaultAvatar;
	public Drawable imgDrawable;
	public boolean liked;
	public boolean checked;
	public boolean typeset;
}
