/*
 * Opens the web view screen without any extras, unlike AppState.openUrl, which passes a title and
 * URL bundle.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.post.MoreInfoWebViewActivity;

class UserHomeWebInfoClickListener implements View.OnClickListener
{
  final DGCUserHomeActivity activity;
  UserHomeWebInfoClickListener(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    Intent intent = new Intent(activity,MoreInfoWebViewActivity.class);
    activity.startActivity(intent);
  }
}
