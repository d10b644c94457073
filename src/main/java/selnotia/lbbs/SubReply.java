/*
 * Plain data holder for one nested reply under a reply. replyTime is in seconds.
 */
package selnotia.lbbs;

/**
 * 回复下面的一条楼中楼回复，时间以秒计。
 */
public class SubReply {
	public String subId;
	public String replyId;
	public String uid;
	public String userName;
	public String txId;
	public String content;
	public long replyTime;
	public boolean canManage;
}
