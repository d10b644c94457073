/*
 * Portal entry for a community item whose content is "<name>.<app kind>". buildItem writes that
 * content with id "0". buildIntent splits it at the last dot into extras for
 * HuashuoShequnMainActivity, and onClick starts that Intent from the TextView's context.
 */
package selnotia.imgtext;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import selnotia.koudaits.HuashuoShequnMainActivity;
import selnotia.log.Logger;

public class GroupPage extends PortalEntry 
{
	protected static String title = "社群";

	public GroupPage(){
		super();
	}

	public GroupPage( TextView tv , PortalInfo pi , int ps , int pe )
	{
		super( tv , pi, ps , pe );
	}

	@Override
	public PortalEntry newInstance( TextView tv , PortalInfo pi , int ps , int pe )
	{
		return new GroupPage( tv , pi , ps , pe );
	}

	@Override
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * Static, so items can be built without an instance or bound view.
	 */
	public static PortalInfo buildItem( String kind , String shequName )
	{
		return new PortalInfo( title , "0" , shequName + "." + kind );
	}

	@Override
	public void onClick( View tv )
	{
    Logger.log( "CSSheQun-TAG", "on click!" );

		if( this.portalInfo == null || this.textView == null ){
			return;
		}

    Intent l = this.buildIntent();

    if( l != null )
		  this.textView.getContext().startActivity( l );
	}

	@Override
	public Intent buildIntent()
	{
    Intent ret = null;

		// Without a dot there is nothing to split, so no Intent is built.
		if( this.portalInfo == null || this.portalInfo.content == null ||
      this.portalInfo.content.lastIndexOf( '.' ) < 0 ){
			return ret;
		}

      ret = new Intent( this.textView.getContext() , HuashuoShequnMainActivity.class );

      // content is "<name>.<app kind>"
      int p2 = this.portalInfo.content.lastIndexOf( '.' );

      String shenqun_name = this.portalInfo.content.substring( 0, p2 );
      String app_kind = this.portalInfo.content.substring( p2 + 1, this.portalInfo.content.length());

      ret.putExtra( "name", shenqun_name );
      ret.putExtra( "app_kind", app_kind);
      // The description and logo are always sent as empty and zero.
      ret.putExtra( "desc", "" );
      ret.putExtra( "logo", 0 );

      return ret;
	}
}
