/*
 * Public data holder for one post row: title, post id, image and voice URLs, optional icon, heat
 * split into two ints, and a timestamp.
 */
package selnotia.koudaits;

import android.graphics.drawable.Drawable;

public class BbsKindItem
{
  public String title = null;
  public String postId = null;
  public String imageUrl = null;
  public String voiceUrl = null;
  public Drawable icon = null;
  public int heatInteger = 0;
  public int heatFraction = 0;
  public long timestamp = 0;
}
