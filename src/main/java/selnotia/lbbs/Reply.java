/*
 * Data holder for one reply, with its nested replies and the adapter that shows them.
 */
package selnotia.lbbs;

import java.util.List;

/**
 * 帖子的一条回复（楼层），时间以秒计。
 */
public class Reply {
	public String replyId;
	public String postId;
	public String uid;
	public String userName;
	public String txId;
	public String content;
	public long replyTime;
	public long editTime;
	public long layer;
	public String audioId;
	public long audioLen;
	public String audioKind;
	/** 自己的回复：可编辑、删除 */
	public boolean isMine;
	/** 楼主或管理者：可删除 */
	public boolean canManage;
	public boolean expanded;
	/**
	 * subReplies and subAdapter start null, and ReplySubAdapter treats a null list as zero rows.
	 */
	public List<SubReply> subReplies;
	public ReplySubAdapter subAdapter;
}
