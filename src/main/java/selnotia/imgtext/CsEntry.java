/*
 * Plain pair that CsSaver writes and reads as the JSON fields cs and time.
 */
package selnotia.imgtext;

/**
 * 浏览历史的一条：传送门文本和浏览时间（秒）。
 */
public class CsEntry
{
	public String csText;
	public long saveTime;

	public CsEntry( String csText , long saveTime )
	{
		this.csText = csText;
		this.saveTime = saveTime;
	}
}
