/*
 * Turns audio tags "[yy:<id>:<duration>]" in a TextView into a drawn player image with a click
 * span that opens an audio preview popup. parseView runs renderYyImages, which first guards the
 * view against a second pass through pendingViews. It then makes sure a CutImageLoader twice
 * baseSize wide exists. For each tag not yet under an ImageSpan, it reuses a cached player bitmap
 * or draws an AudioPlayLayout into one and caches it. The rebuilt text is set back with
 * LinkMovementMethod so the spans take clicks, and buildTag writes the same tag format.
 */
package selnotia.imgtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import selnotia.image.BitmapCache;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.AudioPreviewPopup;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YyImageParser
{
  public static String tag = "YYImageParser-TAG";

  private Context context;
	private Pattern pattern;

  public static double imgScale = 1.0;
  public static double imgScaleLarge = 1.6;

  CutImageLoader loader = null;

  Bitmap defaultBitmap = null;

  /**
   * A view found here is skipped, so rendering a view that is already being rendered returns at
   * once.
   */
  HashMap<TextView,String> pendingViews = null;

  int baseSize = 200;

  public YyImageParser( Context context )
  {
    this.context = context;
    pendingViews = new HashMap<TextView,String>();
    loader = new CutImageLoader( context, baseSize, baseSize );

		pattern = buildPattern();
  }

  private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(100);
        // Each number has 1 to 15 digits, as in "[yy:1234:156546]".
        patternString.append("\\[").append("yy").append(":").append("[0-9]{1,15}").append(":").append("[0-9]{1,15}").append("\\]");

		return Pattern.compile(patternString.toString());
	}

  void ensureLoader( Context c , int default_w )
  {
    // ensureLoaderFor always asks for 400 (2 × 200), so a loader with another width or a different
    // context is replaced.
    if( loader == null || loader.reqWidth != default_w ||
        !loader.getContext().equals( c ))
    {
      // The shared cache is tried only when no loader exists. Since the constructor always creates
      // one, this branch runs only if the field was cleared.
      if( loader == null && c instanceof BitmapCache.SharedCacheListener )
      {
        loader = (CutImageLoader)((BitmapCache.SharedCacheListener)c).createCache( default_w , default_w );

        if( loader != null )
          return;
      }

      Logger.log( tag, "create new imgUtil-w:" + default_w );

      loader = new CutImageLoader( c, default_w , default_w );
      // Only a loader made here gets the attach_img_new placeholder, while one from the shared
      // cache keeps its own.
      defaultBitmap = loader.loadResourceBitmap( R.drawable.attach_img_new );

      loader.defaultBitmap = defaultBitmap;

      loader.defaultResId = R.drawable.attach_img_new;
    }
  }

  void ensureLoaderFor ( TextView view )
  {
    ensureLoader( view.getContext(), baseSize * 2 );
  }

  public void parseView( TextView view )
  {
    renderYyImages( view, true );
  }

  /**
   * An empty id gives "". Id "12" with duration 3000 gives "[yy:12:3000]".
   */
  public static String buildTag( String id, long duration )
  {
    if( !StringUtil.isNotEmpty( id ))
      return "";

    return "[yy:" + id + ":" + duration + "]";
  }

  protected Bitmap createAudioBitmap( TextView view, String id , long duration )
  {
    AudioPlayLayout layout = new AudioPlayLayout( view.getContext() );
    layout.setShareVisiable( true );

    // The width is set to 300 only when the layout already has params.
    if( layout.getLayoutParams() != null )
      layout.getLayoutParams().width = 300;

    layout.setAudio( id, duration );
    Bitmap drawingCache = DisplayUtil.viewToBitmap( layout );

    // The "audioPlay:" prefix keys the cached player bitmaps and matches slot_id in
    // renderYyImages.
    String rid = "audioPlay:" + id;

    SoftReference<Bitmap> result = loader.cacheBitmap( rid, drawingCache );

    // Uses the loader's cached reference when one comes back, and otherwise falls back to the
    // freshly drawn bitmap.
    if( result != null )
      return result.get();

    return drawingCache;
  }

	protected void renderYyImages( TextView view, boolean isSubDraw )
	{
    if( view == null )
      return;

    Object o = pendingViews.get( view );

    if( o != null )
      return;

    pendingViews.put( view, "" );

    int fontSize = (int)view.getTextSize();

    ensureLoaderFor( view );

		// Spans are built over a copy of the current text, so existing spans carry over and the
		// ImageSpan check below can see them.
		SpannableStringBuilder b = new SpannableStringBuilder( view.getText());
		
		// Matching on the plain string of the same text keeps the match offsets valid in the
		// builder.
		Matcher m = pattern.matcher( view.getText().toString());

		while (m != null && m.find()) {
      ImageSpan[] spans = b.getSpans( m.start(), m.end(), ImageSpan.class );

      // A tag already under an ImageSpan was rendered before, so repeated parsing adds no second
      // image.
      if( spans != null && spans.length > 0 )
        continue;
			String parsed = m.group();

      //[yy:1234:156546]

			parsed = parsed.substring( "yy:".length() + 1, parsed.length() -1 );
			// Stripping "[yy:" and "]" turns "[yy:1234:156546]" into "1234:156546", which splits
			// into id 1234 and duration 156546. Fifteen digits always fit in a long.
			String[] cells = parsed.split(":");
			if (cells.length == 2) {
				String audioId = cells[0];
        long duration = Long.parseLong( cells[1] );

        String slot_id = "audioPlay:" + audioId;
        Bitmap drawingCache = loader.getCachedBitmap( slot_id );

        if( drawingCache == null )
          drawingCache = createAudioBitmap( view, audioId , duration );

        if( drawingCache != null ){
						Drawable drawable = new ImageDrawable( drawingCache );
						
						// The bounds follow the bitmap's own size, not the font size.
						drawable.setBounds(0, 0, drawingCache.getWidth(), drawingCache.getHeight() );
						
						b.setSpan( new ImageSpan( drawable ), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The image and the click span cover the same range, so tapping the player
						// opens the preview.
						b.setSpan( new AudioClickSpan( view, audioId , duration ), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            com.ixmerel.tools.util.Logger.debug( "" + Boolean.valueOf( false ) );
				}
			}
		}
		
		// ClickableSpans receive taps only with this movement method.
		view.setMovementMethod( LinkMovementMethod.getInstance() );
		view.setText( b );
		
		// Puts the cursor at the end of the newly set text.
		if (view instanceof EditText && view.getText() != null) {
			((EditText)view).setSelection( view.getText().length());
		}

    // Removing the entry lets later calls render this view again.
    pendingViews.remove( view );
	}
	
	/**
	 * Created once per tag. On a click it opens an AudioPreviewPopup for its id and duration,
	 * using the view's context.
	 */
	class AudioClickSpan extends ClickableSpan {
		TextView view = null;
		String audioId = "0";
    long duration = 0;
		
		public AudioClickSpan( TextView view, String audioId, long duration) {
			this.view = view;
			this.audioId = audioId;
      this.duration = duration;
		}
		
		@Override
		public void onClick(View widget) {
			AudioPreviewPopup popup = new AudioPreviewPopup( view.getContext() , audioId, duration );
			
			popup.showPreview();
		}
	}
}
