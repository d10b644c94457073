/*
 * Builds a topic PortalInfo with postId as id and subject as content.
 */
package selnotia.imgtext;

/**
 * 话题（帖子）的传送门。
 */
public class PortalInfoFactory
{
	public static PortalInfo create( String postId , String subject )
	{
		return new PortalInfo( PostPage.title , postId , subject );
	}
}
