/*
 * Concatenates an image tag with the name and uid: txId 7, name x and uid 42 give [img:7]x(42).
 */
package selnotia.imgtext;

/**
 * 分享一个用户：头像图片标签加 "名字(uid)"，TextImageParser 把它显示成可点的用户链接。
 */
public class ShareContentBuilder
{
	public static String build( String txId , String userName , String uid )
	{
		return "[img:" + txId + "]" + userName + "(" + uid + ")";
	}
}
