/*
 * Plain data holder for one chat message and its sender's card fields, with public fields and no
 * logic.
 */
package selnotia.circle;

import android.graphics.drawable.Drawable;

/**
 * 通讯录群聊里的一条发言，带发言人的名片。sendTime 以秒计；audioId/audioLen 是可选的语音。
 */
public class CircleMessage {
	public String msgId;
	public String circleId;
	public long sendTime;
	public String uid;
	public String name;
	public String desc;
	public String email;
	public String homeAddr;
	public String phone;
	public String qq;
	public String shortNum;
	public String text;
	public String avatarId;
	/**
	 * avatar and defaultAvatar are separate drawables next to avatarId; this class does not choose
	 * between them.
	 */
	public Drawable avatar;
	public Drawable defaultAvatar;
	public String audioId;
	public long audioLen;
	public String audioKind;
}
