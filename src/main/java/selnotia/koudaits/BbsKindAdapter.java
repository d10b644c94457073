/*
 * Adapter that fills a list of post rows from BbsKindItem entries, reusing row views through a
 * ViewHolder stored as the view's tag. Each row shows a heat number with a degree sign and a
 * title. When an item has an image or voice URL, a text marker is appended to the title and then
 * swapped for an icon by applyImageSpan. Finally the whole title is wrapped in a
 * NoopClickableSpan.
 */
package selnotia.koudaits;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import selnotia.store.PrefStore;

public class BbsKindAdapter extends BaseAdapter
{
  public String logTag = "BbsKindAdapter-TAG";
  
  Context context = null;
  private List<BbsKindItem> items;
  private LayoutInflater inflater;
  String udid = null;
  
  public BbsKindAdapter(Context context, List<BbsKindItem> items) 
  {
    this.context = context;
    this.items = items;
    this.inflater = LayoutInflater.from(context);
    PrefStore prefs = new PrefStore(context);
    // The stored "ibg_udid" preference is read once, when the adapter is built.
    udid = prefs.getValue("ibg_udid");
  }

  @Override
  public int getCount() 
  {
    return items.size();
  }
  
  @Override
  public Object getItem(int arg0) 
  {
    return items.get(arg0);
  }
  
  @Override
  public long getItemId(int arg0) 
  {
    return arg0;
  }
  
  /**
   * Puts an ImageSpan over the first occurrence of substr and returns a new spannable. If substr
   * is absent, the text is returned unstyled. Example: for "abc[:图:]" the marker starts at index 3
   * and is five characters long, so the span covers 3 to 8.
   */
  CharSequence applyImageSpan(CharSequence title, String substr, Drawable iconDraw )
  {
    SpannableStringBuilder spanText = new SpannableStringBuilder(title);
    
    String titleStr = "" + title;
    int imgIndex = titleStr.indexOf( substr );
    if ( imgIndex >= 0 )
    {
      ImageSpan imgSpan = new ImageSpan(iconDraw);
      spanText.setSpan(imgSpan, imgIndex, imgIndex+substr.length(), 
             Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spanText;
  }
  
  /**
   * A null title is returned as null. Any other title gets a span that covers its full length.
   */
  CharSequence applyClickSpan(CharSequence title)
  {
    if ( title != null )
    {
      SpannableStringBuilder span = new SpannableStringBuilder(title); 
      span.setSpan(new NoopClickableSpan(this), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return span;
    }
    return title;
  }
  
  @Override
  public View getView(int position, View view, ViewGroup viewgroup)
  {
    BbsKindItem item = items.get(position);

    ViewHolder holder; 
    // Only a freshly inflated row gets a new ViewHolder; a recycled row reuses the holder in its
    // tag.
    if (view == null) 
    {
      view = inflater.inflate(R.layout.huashuo_hot_item, null);

      holder = new ViewHolder();
      holder.hotNumView = (TextView) view.findViewById(R.id.hot_num);
      holder.titleView = (TextView) view.findViewById(R.id.title);
      view.setTag(holder);
    } 
    else 
      holder = (ViewHolder) view.getTag();
    
    holder.hotNumView
      .setText(item.heatInteger+item.heatFraction+"°");
    
    // The string "0" counts the same as a missing URL, so no icon is added.
    boolean hasVoice = item.voiceUrl != null && ! item.voiceUrl.equals("0");
    boolean hasImg =  item.imageUrl != null && ! item.imageUrl.equals("0");
    
    CharSequence title = item.title+"";
    
    if ( hasVoice || hasImg )
    {
      // The image marker always comes before the voice marker, so each icon keeps a fixed place in
      // the title.
      title = hasImg ? item.title+"[:图:]" : item.title +"";
      title = hasVoice ? title+"[:音:]" : title+"";
    
      Drawable imgDrawable = context.getResources().getDrawable(R.drawable.attach_img);
      // The icon is sized to 1.6 times the title's text size. For example, a 20 px text size gives
      // a 32 by 32 px icon.
      imgDrawable.setBounds(0,0,(int) (holder.titleView.getTextSize() * 1.6), 
        (int)(holder.titleView.getTextSize() * 1.6));
      title = applyImageSpan(title, "[:图:]", imgDrawable );
    
      Drawable voiceDrawable = context.getResources().getDrawable(R.drawable.voice_play_next);
      voiceDrawable.setBounds(0,0,(int) (holder.titleView.getTextSize() * 1.6), 
        (int)(holder.titleView.getTextSize() * 1.6));
      title = applyImageSpan(title, "[:音:]", voiceDrawable );
    }
    
    title = applyClickSpan( title );
    if ( title != null )
    {
      holder.titleView.setText( title );
    }
    else 
      holder.titleView.setText(item.title+"");
    
    return view;
  }
  
  private class ViewHolder 
  {
    TextView titleView               = null ;
    TextView hotNumView               = null ;
   }
}
