/*
 * Mutable record of one system message: id, text, time and a read flag.
 */
package selnotia.sns;

/**
 * 一条系统消息。time 以秒计。
 */
public class SysMsgItem {
	public String tipId;
	public String content;
	public long time;
	public boolean read;
}
