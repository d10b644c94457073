package selnotia.koudaits;

import android.graphics.drawable.Drawable;

/**
 * A channel card of the recommended-follows screen (hotp/tjp/last/nearby lists of
 * huashuo_main_url), shown by BbsKindAdapter2 and PindaoTjAdapter.
 */
public class PindaoItem
{
  public String kind = null;
  public String kindId = null;
  public String audioId = null;
  public long audioLen = 0;
  public String imgId = null;
  public String desc = null;
  public int joinNum = 0;
  public Drawable image = null;
  public Drawable defaultImage = null;
}
