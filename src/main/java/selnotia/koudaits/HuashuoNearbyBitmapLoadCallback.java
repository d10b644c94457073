/*
 * Image callback that stores a loaded bitmap as the avatar drawable of one feed item.
 */
package selnotia.koudaits;

import android.graphics.Bitmap;

import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.sns.FeedItem;

class HuashuoNearbyBitmapLoadCallback implements ImageCallback
{
  final HuashuoNearbyActivity activity;
  final FeedItem target;
  HuashuoNearbyBitmapLoadCallback(HuashuoNearbyActivity activity,
    FeedItem target)
  {
    this.activity = activity;
    this.target = target;
  }
  @Override
  public void onImageLoaded(Bitmap bitmap)
  {
    // A null bitmap leaves the item's existing avatarDrawable unchanged.
    if ( bitmap != null )
    {
      target.avatarDrawable = new ImageDrawable(bitmap);
    }
  }
}
