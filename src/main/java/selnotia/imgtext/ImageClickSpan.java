/*
 * On click, copies the span's image id list and lets the owning TextImageParser drop small images
 * from the copy and remap the clicked index. It then builds one ImageItem per remaining id, each
 * with a cut-image URL, and opens PhotosPreviewActivity at the remapped entry. removeSmallImgs
 * works on the copy, not on imgIds, so the span's own list is passed in untouched.
 */
package selnotia.imgtext;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.ixmerel.tools.entity.ImageItem;

import selnotia.koudaits.AppState;
import selnotia.koudaits.R;
import selnotia.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Click target on an inline image. Opens the photo preview over all images in imgIds, starting
 * at the clicked one.
 */
class ImageClickSpan extends ClickableSpan
{
  final int position;
  final TextView view;
  /**
   * Holds string ids in a raw List, so each element is cast when read.
   */
  final List imgIds;
  final TextImageParser owner;

  /**
   * p is the index of this image within imgIds.
   */
  ImageClickSpan( TextImageParser owner, TextView view, List imgIds, int p )
  {
    this.owner = owner;
    this.view = view;
    this.imgIds = imgIds;

    position = p;
  }

  @Override
  public void onClick(View widget ) {

    if( AppState.defaultEnabled )
      Logger.log( owner.TAG, "into click_span-onClick:" + 
              view.getSelectionStart() + "," + view.getSelectionEnd() );

    if( imgIds == null || imgIds.size() <= 0 )
      return;

    int pos = 0;
    List oldUrls = new ArrayList();

    int ilen = imgIds.size();

    for( int i = 0 ; i < ilen ; i++ ){
      // A non-String element here throws ClassCastException.
      String iurl = (String)imgIds.get(i);

      oldUrls.add( iurl );
    }
 
    // The returned index is where the clicked image sits after removal, and a negative value ends
    // the click.
    pos = owner.removeSmallImgs( view , oldUrls , position );

    if( pos < 0 || oldUrls.size() <= 0 ){
      if( AppState.defaultEnabled )
        Logger.log( owner.TAG, "clear all small img!" );

      return;
    }

    // Clamps an index past the end, so pos 5 with 3 images left becomes 2.
    if( pos >= oldUrls.size())
      pos = oldUrls.size() - 1;

    if( AppState.defaultEnabled )
      Logger.log( owner.TAG, "is click! img-id:" + oldUrls.get(pos));

    List photos = new ArrayList();

    int choice_pos = 0;
    String []jpgids = new String[ oldUrls.size() ];
    for (int i=0; i < jpgids.length; i++) {
      jpgids[i] = (String)oldUrls.get(i);

      // The preview starts at the entry at the adjusted position pos.
      if( i == pos ){
        choice_pos = i;
      }

      ImageItem item = new ImageItem();
    	item.setId( jpgids[i] );
    	item.setRotationDegree( 0 );

      // Each preview URL asks for a 2000 by 2000 cut of the image.
      int default_cut_size = 2000;

    	item.setOrigin_path( ImageUrlBuilder.buildUrl( owner.context, R.string.comm_cut_img_url, jpgids[i], default_cut_size, default_cut_size ) );

    	photos.add( item );
    }

    Intent i = new Intent();

    i.setClass( owner.context, com.ixmerel.tools.activity.PhotosPreviewActivity.class );

    i.putExtra( "from", "preview_photos_action" );
    // photos is an ArrayList, which is Serializable, so the cast holds, and the items are sent
    // along with it.
    i.putExtra( "photos_data", (java.io.Serializable)photos );
    i.putExtra( "chosen_position", choice_pos );
    i.putExtra( "save_photos_path", com.eltevio.dgc.util.PhotoSaveUtil.getSavePath() );

    // The activity is started from the parser's context, not from the clicked view's.
    owner.context.startActivity( i );
  }
}
