/*
 * Channel portal entry. buildIntent turns the portal into a PindaoInfo2 and asks PindaoInfoParser
 * for an intent. onClick either starts that intent or shows a toast when none is returned.
 */
package selnotia.imgtext;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoParser;

/**
 * 话说频道的传送门：id 是频道 id，content 是频道名。
 */
public class PindaoPage extends PortalEntry
{
	/**
	 * PortalFactory reads this same field, so channel portals it creates map back to this entry's
	 * key.
	 */
	protected static String title = "频道";

	/**
	 * Prototype form used for registration. Its textView is null, so only copies made by
	 * newInstance can handle clicks.
	 */
	public PindaoPage(){
		super();
	}

	public PindaoPage( TextView tv , PortalInfo pi , int ps , int pe )
	{
		super( tv , pi , ps , pe );
	}

	@Override
	public PortalEntry newInstance( TextView tv , PortalInfo pi , int ps , int pe )
	{
		return new PindaoPage( tv , pi , ps , pe );
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public void onClick( View v )
	{
		Intent l = buildIntent();

		// A null intent means the channel cannot be opened, so the cs_unexist toast is shown
		// instead.
		if( l == null ){
			Toast.makeText( textView.getContext(), textView.getContext().getString( R.string.cs_unexist ), Toast.LENGTH_SHORT ).show();
		} else {
			textView.getContext().startActivity( l );
		}
	}

	@Override
	public Intent buildIntent()
	{
		PindaoInfo2 pi2 = new PindaoInfo2( portalInfo.id , "huashuo_pd" );
		pi2.title = portalInfo.content;

		// Whether the channel can be opened is decided here; a null result leads to the toast in
		// onClick.
		return new PindaoInfoParser( textView.getContext() ).createIntent( pi2 );
	}
}
