/*
 * Turns a common-function portal item into an Intent and opens it. buildItem packs the title, the
 * parser's function id for a name, and the name itself into a PortalInfo. onClick and buildIntent
 * copy that id and content into a PindaoInfo2 of kind "comm_fuc" and ask the PindaoInfoParser for
 * the Intent. onClick starts the Intent from the TextView's Activity, or shows the cs_unexist
 * toast when none comes back. Only the Context and four-argument constructors create the parser,
 * so the no-arg constructor leaves it null.
 */
package selnotia.imgtext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoParser;

public class CommFunctionPage extends PortalEntry 
{
	protected static String title = "常用功能";

	PindaoInfoParser pindaoHelper = null;

	public CommFunctionPage(){
		super();
	}

	/**
	 * Sets up the parser without binding a view or item, which is enough for buildItem.
	 */
	public CommFunctionPage( Context c ){
		pindaoHelper = new PindaoInfoParser( c );
	}

	public CommFunctionPage( TextView tv , PortalInfo pi , int ps , int pe )
	{
		super( tv , pi, ps , pe );

		pindaoHelper = new PindaoInfoParser( tv.getContext() );
	}

	@Override
	public PortalEntry newInstance( TextView tv , PortalInfo pi , int ps , int pe )
	{
		return new CommFunctionPage( tv , pi , ps , pe );
	}

	@Override
	public String getTitle()
	{
		return title;
	}
	
	public PortalInfo buildItem( String name )
	{
		// The id is the parser's function id turned into a string, so an id of 7 gives "7". The
		// content keeps the name, which onClick later passes on as the title.
		return new PortalInfo( title , "" + pindaoHelper.getFuncId( name ), name );
	}

	@Override
	public void onClick( View tv )
	{
    Logger.log( "CSCommFunc-TAG", "into onClick!" );

		// The cast below needs an Activity context, so any other context makes the click do
		// nothing.
		if( this.portalInfo == null || this.textView == null ||
				!( this.textView.getContext() instanceof Activity )){
			return;
		}

			Activity a = (Activity)textView.getContext();

			PindaoInfo2 pi2 = new PindaoInfo2();
			pi2.id = this.portalInfo.id;
			pi2.kind = "comm_fuc";
			pi2.title = this.portalInfo.content;

		Intent l = pindaoHelper.createFuncIntent( pi2 );

		// A null Intent means the parser has no function for this id, so the user sees a short
		// toast and nothing is started.
		if( l == null ){
			Toast.makeText( this.textView.getContext(), 
					this.textView.getContext().getString( R.string.cs_unexist ) , Toast.LENGTH_SHORT ).show();
		} else {
			a.startActivity( l );
		} 
	}

	@Override
	public Intent buildIntent()
	{
		// These are the same guards as in onClick, so callers get null instead of a failed cast.
		if( this.portalInfo == null || this.textView == null ||
				!( this.textView.getContext() instanceof Activity )){
			return null;
		}

			Activity a = (Activity)textView.getContext();

			PindaoInfo2 pi2 = new PindaoInfo2();
			pi2.id = this.portalInfo.id;
			pi2.kind = "comm_fuc";
			pi2.title = this.portalInfo.content;

		return pindaoHelper.createFuncIntent( pi2 );
	}
}
