/*
 * Binds a list of PostItem posts to rows built from R.layout.jdft_item_info. Each row's layout
 * depends on how many images remain after dropping any whose known width or height is 35 or less.
 * getView fills one BbsViewHolder per row view and sets a left icon from the post's flag, or else
 * from its audio and images. It then shows one of four layouts: a three-image strip, a two-image
 * pair sized from their height-to-width ratios, one full-width image, or a text excerpt cleaned by
 * stripMatches. Avatars come from AvatarLoader and can arrive later through
 * BitmapBackgroundTarget, which compares the icon's tag before drawing.
 */
package selnotia.fromzjtxpost.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.util.Logger;

import selnotia.log.BitmapUtil2;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.EmojiParser;
import selnotia.imgtext.TextImageParser;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsBaseActivity;
import selnotia.lbbs.PostItem;
import selnotia.log.FlagUtil;
import selnotia.log.TimeUtil;
import selnotia.widget.AudioPlayLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BbsKindAdapter extends BaseAdapter {

	public String TAG = "BbsKindAdapter-TAG";
	Context context = null;
	AvatarLoader loader = null;

	CutImageLoader imageFetcher = null;

	Drawable defaultDrawable = null;
	
    /**
     * The context must be an Activity, because it is cast to read the default display size.
     * screenWidth keeps the display width minus 19. It is the full width for a single image and,
     * minus 20 and halved, the width of each image in a pair.
     */
    public BbsKindAdapter(Context context, List<PostItem> list) {
    	
		dataHelper = new EmojiParser(context);
		indexMap = dataHelper.emojiIds;
	     
		imageFetcher = new CutImageLoader(context,  400, 400);
		imageFetcher.defaultBitmap = imageFetcher.loadResourceBitmap(R.drawable.gray);
		imageFetcher.roundRadius = 0;
		
		this.context = context;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
        picLoader = new ImageLoader(this.context);
        loader = new AvatarLoader(this.context);
       
        // Shown as the avatar when a post's txId is null or "0".
        defaultDrawable = context.getResources().getDrawable(R.drawable.nm);
        
        tagMap = new HashMap<String,List<String>>();
        //根据规则匹配图片的id
        pattern = TextImageParser.compileImgPattern();
        //获取屏幕的宽和高
        WindowManager wm = ( (Activity)context).getWindowManager();
    	Display display = wm.getDefaultDisplay();
    	screenWidth =  display.getWidth()-19;
    	screenHeight = display.getHeight();
    }
    
    /**
     * Shared by every stripMatches call. It is expected to be empty on entry because each call
     * clears it before returning.
     */
    private StringBuffer buffer = new StringBuffer();
	private int screenWidth = 0;
	private int screenHeight = 0;
    Pattern pattern;
	Matcher matcher;
	/**
	 * 去掉文本中匹配规则的图片标记，并删除每个标记后的第一个换行
	 */
	public String stripMatches(String str) {

		buffer.append(str);

		matcher = pattern.matcher(str);
		// Matches are found on a snapshot of the buffer while the buffer itself is edited. Each
		// delete removes the first occurrence of the matched text. The newline removed is the
		// first "\n" at or after the position where the tag was.
		matcher = pattern.matcher(buffer.toString());

		boolean result = true;
		while (matcher != null) {
			result = matcher.find();
			if(!result) break;
			if (result && result) {
				if (result) {
					result = false;
				} else {
					result = true;
				}
			}
			String group = matcher.group();

			// Example: if the tag text T sits at index 1 of "aT\nb", deleting it leaves "a\nb".
			// The newline found at index 1 is then removed, giving "ab".
			int start = buffer.indexOf(group);
			buffer.delete(start, start+group.length());
			int indexOf = buffer.indexOf("\n", start);
			if (indexOf >= 0)
				buffer.delete(indexOf, indexOf + 1);
		}
		String text = buffer.toString();

		// Emptying the buffer here lets the next call start from only its own input.
		buffer.delete(0, buffer.toString().length());
		return text;
	}
    
	/**
	 * 表情解析工具
	 */
	EmojiParser dataHelper;

	/**
	 * 表情id
	 */
	Map<String,Integer> indexMap;  
	private List<PostItem> items;
	private LayoutInflater inflater;
	
	/**
	 * Holds the holder of the row most recently bound. Each getView call reassigns it before any
	 * use.
	 */
	BbsViewHolder holder;
	private Map<String,List<String>> tagMap;

	public int getCount() {
        // A null list counts as empty, giving 0 rows.
        return items != null ? items.size() : 0;
    }

   
    public Object getItem(int position) {
        return items.get(position);
    }

   
    public long getItemId(int position) {
        return position;
    }

   
    private ImageLoader picLoader;
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	final PostItem info = items.get(position);
    	Logger.debug(info.audioId+">-"+info.audioLen);
    	//看图说话,则要过滤掉小于35像素高和宽
        List<String> imgs = info.imgIds; //原始图文区分的图片列表
		if(convertView == null){
        	
	        convertView = inflater.inflate(R.layout.jdft_item_info, null);
	        
	        holder = new BbsViewHolder();
	        convertView.setTag(holder);
        }
        else
        {
        	 holder = (BbsViewHolder)convertView.getTag();
        }
		
		//jdft_item_info
		holder.info = info;
		// Every view is looked up again on each call, even for a recycled row, so the holder
		// always points at this row's views.
		holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.home_item_ly);
		holder.leftIcon =  (ImageView)convertView.findViewById(R.id.home_left_title);
		holder.topTitle =  (TextView)convertView.findViewById(R.id.home_top_title);
		holder.audioContainer= (LinearLayout) convertView.findViewById(R.id.info_audio);
		holder.audioPlayLayout = (AudioPlayLayout)convertView.findViewById(R.id.audio_play_layout);
	    holder.topImage = (ImageView)convertView.findViewById(R.id.home_top_img);
		holder.item2Pic1  = (LinearLayout)convertView.findViewById(R.id.home_item2_pic1);
		holder.ly1Img1  = (ImageView)convertView.findViewById(R.id.ly1_img1);
		holder.ly1Img2 = (ImageView)convertView.findViewById(R.id.ly1_img2);
		holder.item2Pic2  = (LinearLayout)convertView.findViewById(R.id.home_item2_pic2);
		holder.ly2Img1 = (ImageView)convertView.findViewById(R.id.ly2_img1);
		holder.ly2Img2 = (ImageView)convertView.findViewById(R.id.ly2_img2);
		holder.ly2Img3 = (ImageView)convertView.findViewById(R.id.ly2_img3);
		
		holder.topTitle2 = (TextView)convertView.findViewById(R.id.home_top_title2);
		holder.item2Pic3Text = (TextView)convertView.findViewById(R.id.home_item2_pic3);
		//过滤掉小于35像素的图片
		if(imgs.size() > 0){
			Map<String,Map<String, String>> mapWH = info.imgSizes; //图片真实高宽map
			if(!mapWH.isEmpty()){
				for(int i = 0;i<imgs.size();i++){
					float w =0;
					float h=0;
					// Images with no size entry are kept. When an entry exists, a missing or
					// non-numeric "w" or "h" makes parseFloat throw.
					if(mapWH.get(imgs.get(i)) == null) continue;
					String WStr=mapWH.get(imgs.get(i)).get("w");
					String HStr=mapWH.get(imgs.get(i)).get("h");
					w=Float.parseFloat(WStr);
					h=Float.parseFloat(HStr);
					Logger.setDebug(false);
					Logger.debug(w+"<----");
					
					// Example: a 40 by 30 image is removed because its height is at most 35, while
					// a 36 by 36 image stays.
					if(w <=35||h<=35){
						imgs.remove(i);
						// 删除后下一张图片移到当前下标，需要重新检查
						i--;
					}
					
				}
			}
		}
		
		
		// A nonzero flag icon wins. Otherwise the order is: audio (id not "0" and length above 0)
		// gives pic_5, any remaining image gives pic_2, and no image gives pic_4.
		int flagResouceId = FlagUtil.getFlagIcon(holder.info.flag);
		if(flagResouceId  != 0){
			holder.leftIcon.setImageDrawable(context.getResources().getDrawable(flagResouceId));
		}else{
			
			if(!info.audioId.equals("0") && info.audioLen > 0){
				holder.leftIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_5));	
			}else if(holder.info.imgIds.size() > 0 ){
				holder.leftIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_2));
			}else if(holder.info.imgIds.size() <=0 ){
				holder.leftIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_4));
			}
		}
		
		// The same audio test as the icon choice decides whether the player is shown and given
		// this post's audio and share listener.
		if(!info.audioId.equals("0") && info.audioLen > 0){
			holder.audioPlayLayout.setVisibility(View.VISIBLE);
			holder.audioPlayLayout.setAudio(info.audioId,info.audioLen);
			
			holder.audioPlayLayout.setShareFromCSListener(new LbbsBaseActivity.PostPortalInfoProvider(info));
			
		}else{
			holder.audioPlayLayout.setVisibility(View.GONE);
		}
		
		//如果有图片，就要展示出来
		if(holder.info.imgIds.size() > 0 ){
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.topTitle.setText("     "+info.subject);
			holder.topTitle2.setVisibility(View.GONE);
			holder.item2Pic3Text.setVisibility(View.GONE);
			
			// Only the first three images are shown. The first is requested at 400 by 400 and the
			// other two at 350 by 350.
			if(imgs.size() >= 3 ){
				holder.topImage.setVisibility(View.GONE);
				holder.item2Pic1.setVisibility(View.GONE);
				holder.item2Pic2.setVisibility(View.VISIBLE);
				
				
				String url1 = "http://files.example/service/comm/comm_img.jsp?id="+imgs.get(0)+"&w=400&h=400";
				picLoader.display(holder.ly2Img1, url1);
				
				String url2= "http://files.example/service/comm/comm_img.jsp?id="+imgs.get(1)+"&w=350&h=350";
				picLoader.display(holder.ly2Img2, url2);
				
				String url3= "http://files.example/service/comm/comm_img.jsp?id="+imgs.get(2)+"&w=350&h=350";
				picLoader.display(holder.ly2Img3, url3);
				
				holder.ly2Img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.ly2Img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.ly2Img3.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
			}else if (imgs.size() == 2 ){
				
				holder.topImage.setVisibility(View.GONE);
				holder.item2Pic1.setVisibility(View.VISIBLE);
				holder.item2Pic2.setVisibility(View.GONE);
				
				Map<String,Map<String, String>> mapWH = holder.info.imgSizes; //图片真实高宽map
				float w1=0,h1=0,w2=0,h2=0;
				// When an image has no size entry its width and height stay 0. Its ratio is then
				// 0/0, which is NaN.
				if(mapWH.get(imgs.get(0))!=null){
				String WStr1=mapWH.get(imgs.get(0)).get("w");
				String HStr1=mapWH.get(imgs.get(0)).get("h");
				w1=Float.parseFloat(WStr1);
				h1=Float.parseFloat(HStr1);
				}
				
				
				if(mapWH.get(imgs.get(1)) !=null ){
				String WStr2=mapWH.get(imgs.get(1)).get("w");
				String HStr2=mapWH.get(imgs.get(1)).get("h");
				w2=Float.parseFloat(WStr2);
				h2=Float.parseFloat(HStr2);
				}
				
				Log.e("ffff", "w1:"+w1+"   h1:"+h1+"\nw2:"+w2+"  h2:"+h2);
				
				String url1 = "http://files.example/service/comm/comm_img.jsp?id="+imgs.get(0)+"&w=400&h=400";
				picLoader.display(holder.ly1Img1, url1);
				
				String url2= "http://files.example/service/comm/comm_img.jsp?id="+imgs.get(1)+"&w=400&h=400";
				picLoader.display(holder.ly1Img2, url2);
				
				float wh1 = h1/w1;//图片1的高宽比
				float wh2 = h2/w2;//图片2的高宽比
				
				// Ratios are clamped to the range 1.0 to 2.0. A NaN ratio passes through unchanged
				// because both comparisons are false.
				if(wh1<1.0f){
					wh1 =1.0f;
				}else if(wh1>2.0f){
					wh1 = 2.0f;
				}
				if(wh2<1.0f){
					wh2 =1.0f;
				}else if(wh2>2.0f){
					wh2 = 2.0f;
				}
				
				// Both cells share the smaller ratio, so the pair gets one height. If a comparison
				// involves NaN it is false, which picks wh2, and casting NaN to int gives a height
				// of 0.
				float ratio = wh1<wh2 ? wh1:wh2;
				
				// Example: screenWidth 1061 with ratios 0.75→1.0 and 2.5→2.0 gives ratio 1.0 and h
				// = 1.0 × 1041 / 2 = 520. Each width is half of (screenWidth - 20).
				int h = (int) (ratio*(screenWidth-20)/2.0f);
				int w = (int) ((screenWidth-20)/2.0f);
				
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(w, h);
				
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(w, h);
				
				holder.ly1Img1.setLayoutParams(lp1);
				holder.ly1Img1.setMaxHeight(500);
				
				holder.ly1Img2.setLayoutParams(lp2);
				holder.ly1Img2.setMaxHeight(500);
			}
			else
			{
				holder.topImage.setVisibility(View.VISIBLE);
				holder.item2Pic1.setVisibility(View.GONE);
				holder.item2Pic2.setVisibility(View.GONE);
				String url = "http://files.example/service/comm/comm_img.jsp?id="+imgs.get(0);
				
				float h1=0,w1=0;
				Map<String,Map<String, String>> mapWH = holder.info.imgSizes; //图片真实高宽map
				if(mapWH.get(imgs.get(0)) !=null ){
					String WStr1=mapWH.get(imgs.get(0)).get("w");
					String HStr1=mapWH.get(imgs.get(0)).get("h");
					w1=Float.parseFloat(WStr1);
					h1=Float.parseFloat(HStr1);
				}

				float wh1 = h1/w1;//图片1的高宽比
				
				String optionUrl = "&w=500&h=500";
				// The raw ratio is tested before clamping. Example: a 300 by 1500 image has ratio
				// 5.0 and is requested at 2000 by 2000, while a missing size (NaN) keeps the 500
				// request.
				if(wh1>4.0f){
					optionUrl = "&w=2000&h=2000";
				}
			
				// Together with the next line, this keeps the ratio between 1.0 and 1.2. Example:
				// 5.0 becomes 1.0, 0.5 becomes 1.0, and 1.1 stays 1.1. With screenWidth 1061 and
				// 1.1, the view height is 1167.
				wh1 = wh1>1.2?1.0f: wh1;
				wh1 = (wh1<1.0f || Float.isNaN(wh1))?1.0f:wh1;
				int h = (int) (screenWidth*wh1);
				
				Logger.debug("wh1"+wh1+"-h:"+h+"-w:"+screenWidth+"-h1:"+h1+"-w1:"+w1);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h);
				
				holder.topImage.setLayoutParams(lp1);
				holder.topImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				picLoader.display(holder.topImage, url+optionUrl);
			}
			
		}else{
			
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.topTitle.setText("     "+info.subject);
			holder.topTitle2.setVisibility(View.GONE);
			holder.item2Pic3Text.setVisibility(View.VISIBLE);
			
			holder.topImage.setVisibility(View.GONE);
			holder.item2Pic1.setVisibility(View.GONE);
			holder.item2Pic2.setVisibility(View.GONE);
			
			// With no images left, the post's excerpt is shown with its image tags and the newline
			// after each removed.
			holder.item2Pic3Text.setText(this.stripMatches(info.simple));
			
		}
		
		holder.bottomIcon = (ImageView)convertView.findViewById(R.id.home_item_bottom_ico1);
		// 加载头像
        Drawable avatar = null;
		// A null or "0" avatar id uses the default drawable. Otherwise the loader's result is
		// shown now, and BitmapBackgroundTarget sets the icon's background when the asynchronous
		// load finishes, if the icon still belongs to the same avatar id.
		holder.bottomIcon.setBackgroundDrawable(null);
		// The tag must be set before the target is built, because BitmapBackgroundTarget captures
		// the current tag as its key when constructed.
		holder.bottomIcon.setTag(info.txId);
		if(null!=info.txId && !info.txId.equals("0")){
        	avatar = new ImageDrawable(loader.loadAvatar(info.txId, new BitmapBackgroundTarget(holder.bottomIcon)));
        }
        else{
        	avatar  = this.defaultDrawable;
        }
        
        if(null!=avatar){
        	
        	Bitmap avatarBitmap = BitmapUtil2.drawableToBitmap(avatar);
        	
        	holder.bottomIcon.setImageBitmap(BitmapUtil2.toAvatarBitmap(avatarBitmap, avatarBitmap.getWidth()));
        }

		holder.channelText =  (TextView)convertView.findViewById(R.id.home_item_pindao);
		holder.channelText.setText(holder.info.kind);
		holder.timeText =  (TextView)convertView.findViewById(R.id.home_item_time2);
		// Multiplying by 1000L makes the product a long, so it cannot overflow even if createTime
		// is an int.
		holder.timeText.setText(""+TimeUtil.formatTime(1000L*info.createTime));
		
		holder.numText =  (TextView)convertView.findViewById(R.id.home_top_num);
		// The number shown is the sum of replyNum and subrNum.
		holder.numText.setText(""+(holder.info.replyNum+holder.info.subrNum));
		
    	convertView.setTag(holder);
        
        return convertView;
    }
    
    
   /**
    * 异步加载图片后设置为控件背景
    */
   public class BitmapBackgroundTarget implements ImageCallback{

   	View view = null;
   	Object key = null;
   	/**
   	 * The view's tag is read now and kept as the key. A later load is applied only if the tag is
   	 * still equal to it.
   	 */
   	public BitmapBackgroundTarget(View v){
   		
   		this.view = v;
   		this.key = v != null ? v.getTag() : null;
   	}
   	
		@Override
		public void onImageLoaded(Bitmap b) {
			// Example: a row starts loading avatar "A" and is then reused for avatar "B". The tag
			// is now "B", unequal to key "A", so the late bitmap is dropped. A null key matches
			// only a null tag.
			if(view !=null && b!=null && (key == null ? view.getTag() == null : key.equals(view.getTag()))){

				view.setBackgroundDrawable(new ImageDrawable(b));
			}
		}
	
	};
	
	/**
	 * Caches one row's views and the PostItem bound to it. getView refills every field on each
	 * bind.
	 */
	public class BbsViewHolder
    {
    	public RelativeLayout itemLayout;
		public ImageView leftIcon;
		public TextView topTitle;
		
		public LinearLayout audioContainer;
		public AudioPlayLayout audioPlayLayout ;
		
	    public ImageView topImage;
		public LinearLayout item2Pic1;
		public ImageView ly1Img1;
		public ImageView ly1Img2;
		
		
		public LinearLayout item2Pic2;
		public ImageView ly2Img1;
		public ImageView ly2Img2;
		public ImageView ly2Img3;
		
		public TextView topTitle2;
		public TextView item2Pic3Text;
		public ImageView bottomIcon;
		public TextView channelText;
		public TextView timeText;
		public TextView numText;
		
		public PostItem info;


    }

}
