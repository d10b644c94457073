/*
 * Plain data holder for one notice and its poster's card fields; unlike CircleMessage it carries
 * no drawable, only ids and text.
 */
package selnotia.circle;

/**
 * 通讯录公告，带发布人的名片。createTime 以秒计；audioId/audioLen 是可选的语音。
 */
public class CircleNotice {
	public String noticeId;
	public String circleId;
	public long createTime;
	public String userId;
	public String name;
	public String desc;
	public String email;
	public String homeAddr;
	public String phone;
	public String qq;
	public String notice;
	public String audioId;
	public long audioLen;
	public String audioKind;
}
