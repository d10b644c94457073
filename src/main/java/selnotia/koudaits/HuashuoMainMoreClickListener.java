/*
 * Loads more main-page data by requesting the main URL with larger counts: 12 hs entries and 6
 * each of the other kinds.
 */
package selnotia.koudaits;

import android.view.View;

class HuashuoMainMoreClickListener implements View.OnClickListener
{
  final HuashuoMainActivity activity;
  HuashuoMainMoreClickListener(HuashuoMainActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.dataLoader.request(R.string.huashuo_main_url
      ,new Object[]{"hs_num",12,"hotp_num",6,"tjp_num",6,"last_num",6});
  }
}
