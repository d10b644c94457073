/*
 * Opens a user's page from a link. It compares the span's uid with the "ibg_udid" value kept in
 * PrefStore and opens UserHomeActivity on a match or LbbsUserHomeActivity otherwise, passing uid,
 * name and tx_id to either one. imgId is used only in the log line.
 */
package selnotia.imgtext;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import selnotia.koudaits.AppState;
import selnotia.log.Logger;
import selnotia.store.PrefStore;

class UserLinkSpan extends ClickableSpan
{
  final String imgId;
  final TextView view;
  final String uid;
  final String txId;
  final String userName;
  final TextImageParser owner;

  UserLinkSpan( TextImageParser owner,  String imgId, TextView view, String uid, String userName, String txId )
  {
    this.owner = owner;
    this.imgId = imgId;
    this.view = view;

    this.uid = uid;
    this.userName = userName;
    this.txId = txId;
  }

  @Override
  public void onClick(View widget ) {

    if( AppState.defaultEnabled )
      Logger.log( owner.TAG, "is click! img-id:" + imgId );

    // The cast requires the view to sit in an Activity, and any other context throws
    // ClassCastException.
    Activity a = (Activity)view.getContext();
    Intent i=null;

    PrefStore ps = new PrefStore( a );
    // If null comes back here, the match below simply fails, because equals on null returns false.
    // uid itself must not be null.
    String udid = ps.getValue( "ibg_udid" );

    // the own user opens the personal home, anyone else the forum user page
    if( uid.equals( udid )){
    	i = new Intent( a, selnotia.basic.UserHomeActivity.class );
    }	else{
    	i = new Intent( a, selnotia.lbbs.LbbsUserHomeActivity.class );
    }

    i.putExtra( "uid", uid );
    i.putExtra( "name", userName );
    i.putExtra( "tx_id", txId );

    view.getContext().startActivity( i );

  }
}
