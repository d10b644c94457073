/*
 * Builds a channel PortalInfo with kindId as id and kindName as content.
 */
package selnotia.imgtext;

/**
 * 话说频道的传送门。
 */
public class PortalFactory
{
	public static PortalInfo create( String kindId , String kindName )
	{
		return new PortalInfo( PindaoPage.title , kindId , kindName );
	}
}
