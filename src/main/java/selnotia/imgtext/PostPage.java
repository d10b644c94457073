/*
 * Topic portal entry. buildIntent always returns an explicit intent for LbbsPostViewActivity
 * carrying the post id and title, so onClick starts it without a null check.
 */
package selnotia.imgtext;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import selnotia.lbbs.LbbsPostViewActivity;

/**
 * 话题的传送门：id 是帖子 id，content 是标题。
 */
public class PostPage extends PortalEntry
{
	/**
	 * PortalInfoFactory reads this same field, so the topic portals it builds are found under this
	 * key.
	 */
	protected static String title = "话题";

	public PostPage(){
		super();
	}

	public PostPage( TextView tv , PortalInfo pi , int ps , int pe )
	{
		super( tv , pi , ps , pe );
	}

	@Override
	public PortalEntry newInstance( TextView tv , PortalInfo pi , int ps , int pe )
	{
		return new PostPage( tv , pi , ps , pe );
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public void onClick( View v )
	{
		// Needs a bound copy; on the prototype, textView is null.
		textView.getContext().startActivity( buildIntent());
	}

	@Override
	public Intent buildIntent()
	{
		Intent l = new Intent( textView.getContext() , LbbsPostViewActivity.class );
		l.putExtra( "post_id" , portalInfo.id );
		l.putExtra( "subject" , portalInfo.content );

		return l;
	}
}
