/*
 * Opens the dialer with the stored number through ACTION_DIAL and a "tel:" URI, so the number is
 * shown but not called. A failure to start, such as no activity handling the Intent, is caught and
 * logged only when AppState.defaultEnabled is set.
 */
package selnotia.imgtext;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import selnotia.koudaits.AppState;
import selnotia.log.Logger;
import selnotia.widget.CommTextView;

class PhoneCallSpan extends ClickableSpan
{
  final String phone;
  final CommTextView view;
  final TextImageParser owner;

  PhoneCallSpan( TextImageParser owner, String phone , CommTextView view )
  {
    this.owner = owner;
    this.phone = phone;
    this.view = view;
  }

  @Override
  public void onClick(View widget ) {

    try {
      Uri uri = Uri.parse( "tel:" + phone );
      Intent intent = new Intent( Intent.ACTION_DIAL, uri );
      view.getContext().startActivity( intent );
    } catch ( Exception ex ){
      if( AppState.defaultEnabled )
        Logger.log( owner.TAG, "call phone:" + phone + " failed!" );
    }
  }
}
