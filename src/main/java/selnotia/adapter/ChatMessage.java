/*
 * One chat message with sender name, text, avatar and a self flag. The fields are set directly,
 * and the getters only read them.
 */
package selnotia.adapter;

import android.graphics.drawable.Drawable;

/**
 * 对话里的一条消息；self 为自己发的。
 */
public class ChatMessage {
	public String userName;
	public String content;
	public boolean self;
	public Drawable avatar;

	public boolean isSelf() {
		return self;
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	public Drawable getAvatar() {
		return avatar;
	}
}
