package selnotia.imgtext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 传送门的文本形式："【类别】内容#id"，例如 "【页面】个人中心#101"。
 * 这段文本用于分享（复制后贴进话题或聊天）、浏览历史和动态的 cs 字段。
 */
public class CsKeyUtil
{
	/**
	 * Group 1 is the title: 1–8 characters with no brackets or whitespace. Group 2 is the content:
	 * up to 80 characters with no #, newline or brackets. Group 3 is the id: 1–32 letters, digits,
	 * _ or -.
	 */
	public static final Pattern pattern = Pattern.compile( "【([^【】\\s]{1,8})】([^#\\n【】]{0,80})#([0-9A-Za-z_\\-]{1,32})" );

	public static String keyOf( PortalInfo pi )
	{
		if( pi == null )
			return null;

		// 内容里的分隔符换成空格，过长的截到 80 字，保证文本能被 parsePortal 认回来
		String c = pi.content == null ? "" : pi.content.replaceAll( "[#【】\\n]" , " " );
		if( c.length() > 80 )
			c = c.substring( 0 , 80 );

		// title and id are not cleaned, so they must already fit groups 1 and 3 for the text to
		// parse back.
		return "【" + pi.title + "】" + c + "#" + pi.id;
	}

	/**
	 * 从 text 中找出第一个传送门写入 out；没有时返回 false。
	 */
	public static boolean parsePortal( String text , PortalInfo out )
	{
		if( text == null )
			return false;

		Matcher m = pattern.matcher( text );

		// find, not matches, so the portal can sit anywhere in the text; only the first match is
		// read.
		if( !m.find())
			return false;

		out.title = m.group( 1 );
		out.content = m.group( 2 );
		out.id = m.group( 3 );

		return true;
	}
}
