/*
 * Subclasses supply a title key, a way to copy themselves bound to a TextView and range, and the
 * intent to open. Each bound copy is also the ClickableSpan set on the text.
 */
package selnotia.imgtext;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * 一类传送门：PortalManager 按 getTitle() 登记一个原型，遇到该类的 PortalInfo 时用
 * newInstance 生成挂在文本 [start, end) 上的可点击项。
 */
public abstract class PortalEntry extends ClickableSpan
{
	protected TextView textView = null;
	protected PortalInfo portalInfo = null;
	protected int start = 0;
	protected int end = 0;

	/**
	 * Prototype constructor: the fields stay null or 0 until newInstance makes a bound copy.
	 */
	public PortalEntry(){
	}

	public PortalEntry( TextView tv , PortalInfo pi , int ps , int pe )
	{
		textView = tv;
		portalInfo = pi;
		start = ps;
		// start and end are offsets into textView's text; parse passes 0 and the full cs length.
		end = pe;
	}

	public abstract PortalEntry newInstance( TextView tv , PortalInfo pi , int ps , int pe );

	public abstract String getTitle();

	/**
	 * 打开该传送门的 Intent，不能打开时为 null。
	 */
	public abstract Intent buildIntent();
}
