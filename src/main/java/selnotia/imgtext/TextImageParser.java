/*
 * Turns image tags in a TextView's text into inline ImageSpans, and attaches click spans for
 * images, user tags and phone numbers. parseImages (called by loadImages) scans the text with the
 * tag pattern and loads each image through a CutImageLoader picked by updateImgSize. It calls
 * setImageSpan at once for bitmaps that are already available, or later from SpanImageCallback
 * when a load finishes. setImageSpan sizes each drawable from the view's display mode, the text
 * size and imgCount, which parseImages must set before any span is built. hideImages swaps shown
 * images back to the default bitmap, and parsingViews keeps either pass from re-entering a view it
 * is already handling.
 */
package selnotia.imgtext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import selnotia.image.BitmapCache;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.AppState;
import selnotia.koudaits.R;
import selnotia.log.BitmapUtil;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.widget.CommEditText;
import selnotia.widget.CommTextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图文混排解析类
 * 通过loadImages将文本中的图片标签替换为图片
 */
public class TextImageParser {
	public static String TAG = "TextImageParser-TAG";
	/**
	 * Multiplier applied to the bitmap's width and height in setImageSpan before they are compared
	 * with the small-image threshold.
	 */
	public static double scale = 1.0;//尺寸变化系数
	/**
	 * Small images are drawn as squares of text size times this ratio; with a 30px text size that
	 * gives 48px.
	 */
	public static double sizeRatio = 1.6;//小图相对于文字大小的比例
	
	Context context;//上下文对象
	CutImageLoader imgLoader = null;//当前使用的图片加载对象
	Bitmap defaultImg = null;//默认图片的bitmap对象
	/**
	 * Re-entry guard for parseImages and hideImages; the stored value is only a non-null marker.
	 */
	HashMap<TextView, String> parsingViews = new HashMap<TextView, String>();//当前正在处理的TextView对象集合
	
	/**
	 * Base loader size: updateImgSize asks for 1x, 4x or 6x of it, and it is also the minimum
	 * shown width for an image to get a click span.
	 */
	static int defaultWidth = 100;//内部使用的默认宽度值
	
	private Pattern imgPattern;//正则表达式pattern
	
	/**
	 * Set by parseImages before spans are built, capped at 4, and read by setImageSpan to decide
	 * clipping and height.
	 */
	int imgCount = 0;//文本中的图片数目
	/**
	 * Keyed by the full text string, so the same text is not rescanned for its tag count.
	 */
	HashMap<String, Integer> imgCountCache = new HashMap<String, Integer>();

	/**
	 * Written by every setImageSpan call (true when the span drew the loader's default bitmap) and
	 * read by parseImages right after that call.
	 */
	boolean usingDefault = false;
	/**
	 * Static and filled once, from the first Activity context seen.
	 */
	static int screenHeight = 0;
	
	public TextImageParser(Context context) {
		super();
		this.context = context;
		this.imgPattern=compileImgPattern();
		initScreenHeight(context);
	}
	
	// 与imgLoader有关的内容
	void initImgLoader(Context context, int width) {
		// An existing loader is reused only when both the requested width and the context match.
		if (null != imgLoader && imgLoader.reqWidth == width && imgLoader.getContext().equals(context)) {
			if (AppState.defaultEnabled) {
				Logger.log(TAG, "getImgUtil-use old imgUtil!");
			}
		} else {
			imgLoader = null;

			// A context that supplies a shared cache is used first; when it returns a
			// CutImageLoader the method returns early, so defaultImg and the default fields are
			// not set by this class on that path.
			if (null == imgLoader && context instanceof BitmapCache.SharedCacheListener) {
				if (((BitmapCache.SharedCacheListener) context).createCache(width, width) instanceof CutImageLoader)
					imgLoader = (CutImageLoader) ((BitmapCache.SharedCacheListener) context).createCache(
						width, width);

				if (null != imgLoader) {
					return;
				}
			}

			if (AppState.defaultEnabled) {
				Logger.log(TAG, "create new imgUtil-w:" + width);
			}

			// The loader requests square images of width by width and gets the attachment resource
			// as its default bitmap.
			imgLoader = new CutImageLoader(context, width, width, true);
			defaultImg = imgLoader.loadResourceBitmap(R.drawable.attach_img_new);
			imgLoader.defaultBitmap = this.defaultImg;
			imgLoader.defaultResId = R.drawable.attach_img_new;
			
		}
	}
	
	void initScreenHeight(Context context){
		if(screenHeight==0 && context instanceof Activity){
			screenHeight = DisplayUtil.getScreenHeight((Activity)context);
		}
	}
	
	/**
	 * 构造匹配图片标签的正则表达式
	 * @return 匹配图片标签的pattern
	 */
	public static Pattern compileImgPattern(){
		StringBuilder strBuild=new StringBuilder(100);
		// Matches "[img:" with 1 to 15 digits and "]", optionally followed by a user suffix such
		// as "Tom(456)": 1 to 20 characters, then digits in parentheses.
		strBuild.append("\\[img:[0-9]{1,15}\\]{1,1}(.{1,20}\\(\\d{1,15}\\))*");
		return Pattern.compile(strBuild.toString());
	}
	
	public static Pattern compileAudioPattern(){
		StringBuilder strBuild=new StringBuilder(100);
		// Matches "[yy:" followed by two colon-separated digit runs and "]"; either run may be
		// empty.
		strBuild.append("\\[yy:[0-9]*:[0-9]*\\]");
		
		return Pattern.compile(strBuild.toString());
	}
	
	public void loadImages(TextView textView) {
		parseImages(textView, true);
	}
	
	public static String wrapImgTag(String imgId){
		// An id that fails StringUtil.isValid yields an empty string; otherwise "42" becomes
		// "[img:42]".
		if(!StringUtil.isValid(imgId))
			return "";
		
		return "[img:"+imgId+"]";
	}

	void updateImgSize(TextView textView) {
		initScreenHeight(textView.getContext());
		// The good-show mode asks for 600px, the middle mode for 400px and any other view for
		// 100px, given defaultWidth of 100.
		if (textView instanceof CommTextView && ((CommTextView) textView).getImgGoodShow()) {
			initImgLoader(textView.getContext(), defaultWidth * 6);
		} else if (textView instanceof CommTextView && ((CommTextView) textView).getImgMiddleShow()) {
			initImgLoader(textView.getContext(), defaultWidth * 4);
		} else {
			initImgLoader(textView.getContext(), defaultWidth);
		}
	}
	
	boolean isSizeMismatch(int width,int height){
		// Takes the short side over the long side, so 300x200 gives 0.667 and is a mismatch, while
		// 200x190 gives 0.95 and is not.
		double ratio = width < height ? (double) width / height
				: (double) height / width;

		if (ratio < 0.9) {
			return true;
		}
		return false;
	}

	Bitmap clipBitmap(String imgId, Bitmap bmp) {
		if (null == bmp)
			return null;

		int w = bmp.getWidth();
		int h = bmp.getHeight();

		if (isSizeMismatch(w,h)) {
			// Crops to a square whose side is the shorter edge; if resize returns null the
			// original is kept.
			Bitmap new_bmp = BitmapUtil.resize(bmp, w > h ? h
					: w, w > h ? h
							: w, BitmapUtil.ScaleMode.CROP);
			if(null==new_bmp)
				new_bmp = bmp;
			
			// The source is recycled only when a distinct bitmap came back, so a bitmap returned
			// as-is stays usable.
			if(!new_bmp.equals(bmp) && !bmp.isRecycled()){
				bmp.recycle();
			}else{
				if(AppState.defaultEnabled){
					Logger.log(TAG,"do not recycle same clip img!");
				}
			}

			// The cropped bitmap is cached under "img_id:" plus the id, and the cached copy is
			// returned when the cache hands one back.
			SoftReference<Bitmap> cache = imgLoader.cacheBitmap("img_id:" + imgId, new_bmp);// 对裁剪图片进行缓存

			if (null != cache)
				bmp = cache.get();
			else
				bmp = new_bmp;

			return bmp;
		}

		return bmp;
	}

	/**
	 * 为图片设置ImageSpan,并根据显示模式调整图片的显示大小
	 * @param target 显示图片的TextView
	 * @param ssb 要设置span的文本
	 * @param loader 对应的图片管理对象
	 * @param imgId 对应图片的id
	 * @param src 要显示的bitmap对象
	 * @param isSmallImg true-按文字大小显示,适合用于表情文字
	 * @param start span的起始位置
	 * @param end span的结束位置
	 * @return 图片的显示宽度,失败时返回0
	 */
	synchronized int setImageSpan(TextView target,SpannableStringBuilder ssb,CutImageLoader loader,String imgId,Bitmap src,boolean isSmallImg,int start,int end){
		// Reset first so that an early return never leaves the flag from an earlier call.
		usingDefault = false;

		if (null==loader) {//没有可用的图片管理对象
			return 0;
		}
		
		Bitmap bmp = null;

		// A null source falls back to the loader's default bitmap.
		if (null != src) {
			bmp = src;
		} else {
			bmp = loader.defaultBitmap;
		}
		
		//如果bitmap是Recycled的状态则需要重新设置一下
		if (bmp.isRecycled()) {
			if(null!=loader.defaultBitmap && loader.defaultBitmap.isRecycled()){
				if(AppState.defaultEnabled){
					Logger.log(TAG,"exception: imgUtil.DEFAULT_IMG isRecycled!");
				}
				loader.defaultBitmap = loader.loadResourceBitmap(R.drawable.attach_img_new);
			}
			
			if (AppState.defaultEnabled) {
				Logger.log(TAG,"bmp.isRecycled and ret get it!");
			}
			
			bmp = loader.loadCutImage(imgId, null);
			
			if(null==bmp)
				return 0;
		}

		Drawable draw = null;
		int bound_w = 0;//返回的显示宽度
		
		boolean isBigShow = false;//是否是大图模式处理
		if(target instanceof CommTextView && ((CommTextView)target).getImgGoodShow()){
			isBigShow = true;
		}
		
		boolean isMiddleShow = false;//是否为中图模式
		if(target instanceof CommTextView && ((CommTextView)target).getImgMiddleShow()){
			isMiddleShow = true;
		}

		// Only real images (not the default) in non-small spans, in text with more than one image
		// and outside big-show mode, are cropped square.
		if (!isSmallImg && !bmp.equals(loader.defaultBitmap) &&(imgCount > 1) &&!isBigShow) {
			bmp = clipBitmap(imgId, bmp);//非大图模式下才裁剪
		}

		draw = new ImageDrawable(bmp);

		if (isSmallImg) {
			
			// Small spans are square at text size times sizeRatio, and that size is also the width
			// returned.
			bound_w = (int) (target.getTextSize() * sizeRatio);

			draw.setBounds(0, 0,
					(int) (target.getTextSize() * sizeRatio), (int) (target.getTextSize() * sizeRatio));
		} else {
			int w = (int)(bmp.getWidth()*scale);
			int h = (int)(bmp.getHeight()*scale);
			
			int show_w=0;//目前显示值
			int show_h=0;//默认显示值
			
			if(isBigShow){
				// Big-show width is the screen width minus 32dp, floored at defaultWidth, and is
				// used for both sides.
				int big_show_w = DisplayUtil.screenWidth-DisplayUtil.dipToPx(target.getContext(), 32.0);//根据屏幕宽度适配的大图宽度
				big_show_w = big_show_w<=defaultWidth?defaultWidth:big_show_w;
				if (AppState.defaultEnabled) {
					Logger.log(TAG,"screen-w:"+DisplayUtil.screenWidth+" textview-w:"+target.getMeasuredWidth()+" dstW:"+big_show_w);
				}
				
				show_w = show_h = big_show_w;
			}else{
				// Example: a 400px middle loader in a 480px screen with an unmeasured view gives
				// max_size 336, so show_h is 336*4/5 = 268 and show_w is 268; a 100px loader stays
				// 100.
				show_w = loader.reqWidth;
				show_h = loader.reqHeight;
				
				DisplayUtil.screenWidth = DisplayUtil.screenWidth==0?480:DisplayUtil.screenWidth;
				if(DisplayUtil.screenWidth!=0){
					int measuredWidth = target.getMeasuredWidth();

					// An unmeasured view, or one wider than the screen, falls back to 70% of the
					// screen width.
					int max_size = measuredWidth>DisplayUtil.screenWidth || measuredWidth<=0? (int)(DisplayUtil.screenWidth*0.7) : measuredWidth;

					if (show_w > max_size) {
						show_h = max_size * 4 / 5;
					} else {
						show_h = show_w;
					}
					
					show_w = show_h;
					
					if (AppState.defaultEnabled) {
						Logger.log(TAG,"textview-w:"+target.getMeasuredWidth()+" goodW:"+max_size+" dstW:"+show_w);
					}
				}
			}
			
			usingDefault = bmp.equals(loader.defaultBitmap);
			
			double begin = target.getTextSize()*sizeRatio;

			// Both scaled sides at or under the threshold (48px at 30px text) make the image drawn
			// like an emoticon, whatever the display mode.
			if (w <= begin && h<=begin) {//小图片一律当做表情来处理
				bound_w = (int) (target.getTextSize()*sizeRatio);
				draw.setBounds(0,
						0,
						(int) (target.getTextSize()*sizeRatio),
						(int) (target.getTextSize()*sizeRatio));
			} else {
				// With one image, or in big mode, the height follows the aspect ratio: a 200x600
				// bitmap at show_w 268 gives show_h 804.
				if (imgCount <= 1 || isBigShow) {
					show_h = (int) (((double) bmp.getHeight() / bmp
							.getWidth()) * show_w);
				}
				
				int bound_w2 = show_w;

				// Height at least twice the width is capped at reqHeight and the width follows the
				// ratio; continuing the example, 400 gives a drawn width of 133.
				if (!isBigShow && (double) show_h / show_w >= 2) {
					show_h = loader.reqHeight;
					bound_w2 = (int) (((double) bmp.getWidth() / bmp
							.getHeight()) * show_h);
				}
				
				// In big mode, tall images are capped at twice reqHeight instead.
				if(isBigShow && (double) show_h / show_w >= 2){
					show_h=loader.reqHeight*2;
					bound_w2=(int)(((double)bmp.getWidth()/bmp
							.getHeight())*show_h);
				}
				
				if (AppState.defaultEnabled) {
					Logger.log(TAG,"textview-img-num:"+this.imgCount+
							" dstW:"+show_w+" dstH:"+show_h);
				}

				// The returned width is the target width, not the drawn width, so click decisions
				// use the target size.
				bound_w = show_w;
				
				draw.setBounds(0, 0, bound_w2, show_h);
			}
		}

		ImageSpan image = new ImageSpan(draw);
		
		// The range is clamped to the view's current text; an empty or inverted range returns 0
		// and sets no span.
		if(start<=0)
			start = 0;
		
		if(end>target.getText().length())
			end = target.getText().length();
		
		if(end <= start){
			if(AppState.defaultEnabled){
				Logger.log(TAG,"error imagespan begin:"+start+" end:"+end);
			}
			
			return 0;
		}else{
			ssb.setSpan(image, start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		try{
			if(ssb.length()>0){
				// Registers the view under the image id in the loader's reference cache; an
				// ArrayIndexOutOfBoundsException from that call is only printed.
				loader.getRefCache().addRef(BitmapCache.buildImgId(imgId), target);
			}
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}

		return bound_w;
	}

	/**
	 * 去除所有的Click相关的文本对象
	 * @param ssb
	 * @param start
	 * @param end
	 */
	void removeClickSpans(SpannableStringBuilder ssb, int start, int end) {
		// getSpans returns every ClickableSpan overlapping the range, so partly covered links are
		// removed too.
		Object[] spans = ssb.getSpans(start, end, ClickableSpan.class);
		
		if (spans.length != 0) {
			for (Object span : spans) {
				ssb.removeSpan(span);
			}
		}
	}
	
	ClickableSpan createTextClickSpan(final TextView view, final String imgId,final String uid,final String name){
		return new UserLinkSpan(this,imgId,view,uid,name,imgId);
	}
	
	/**
	 * 判断对应的一些图片是否是空值,或者图片的大小是否达到了一定的范围
	 * @param v：所需要调用的视图
	 * @param imgIds：要验证的图片Id列表
	 * @param curIndex：当前的图片位置
	 * @return 返回过滤后的curIndex,小于0则当前的图片需要被排除掉
	 */
	int removeSmallImgs(TextView v,List<String> imgIds,int curIndex){
		// A null list returns -1, meaning the clicked image is excluded.
		if(null==imgIds)
			return -1;
		
		updateImgSize(v);

		// The list is edited in place: for [a,b,c] with curIndex 2 and b too small, b is removed,
		// i steps back and curIndex becomes 1.
		for (int i = 0; i < imgIds.size(); i++) {
			Bitmap bmp = imgLoader.loadCutImage(imgIds.get(i), null);

			if (null == bmp && curIndex == i) {//点击的为无效图片
				return -1;
			}

			// Same threshold as setImageSpan, but on unscaled bitmap sizes.
			if (bmp != null&& (bmp.getWidth() <= (int) v.getTextSize()* sizeRatio && 
					bmp.getHeight() <= (int)v.getTextSize()* sizeRatio)) {//删除过小的图片
				imgIds.remove(i);
				curIndex = curIndex>i?curIndex-1:curIndex;
				
				i--;
			}
		}
		
		return curIndex;
	}
	
	public ClickableSpan createImgListSpan(TextView v,List<String> imgIds,int curIndex){
		return new ImageClickSpan(this,v,imgIds,curIndex);
	}
	
	/**
	 * Returns the id of the first tag, taken between "[img:" and the first ']', so "hi [img:77]"
	 * gives "77"; a null view, null text or no tag gives null.
	 */
	public static String extractImgId(TextView view){
		String imgId = null;
		
		if(null!=view && null!=view.getText()){
			Matcher matcher = compileImgPattern().matcher(view.getText().toString());
			
			if(null!=matcher && matcher.find()){
				String tag = matcher.group();
	        	int index = tag.indexOf(']', "img:".length());
	        	imgId = tag.substring("img:".length()+1,index);
			}
		}
		
		return imgId;
	}
/**
 *  根据匹配到的图片标签加载对应的图片
 */
	protected void parseImages(TextView textView, boolean needCallBack) {
		if (null == textView)
			return;
		
		// A view already being parsed or hidden is skipped, so nested calls from setText do not
		// rerun the parse.
		if(this.parsingViews.get(textView)!=null){
			return;
		}
		
		this.parsingViews.put(textView, "");
		
		updateImgSize(textView);
		imgCount = 0;

		String strContent = null;
		if(null!=textView && null!=textView.getText()){
			strContent = textView.getText().toString();
		}
		
		try {
			Integer cacheCount = imgCountCache.get(strContent);
			if(cacheCount==null){
				int lastIdx = 0;
				// Counts raw "[img:" occurrences, including ones the pattern rejects, and stops at
				// 4.
				while(null!=strContent){
					lastIdx = strContent.indexOf("[img:",lastIdx);
					if(lastIdx>=0 && imgCount<=3){//最多统计4张图片
						imgCount++;
						lastIdx+="[img:".length();
					}else{
						break;
					}
				}
				
				imgCountCache.put(strContent, imgCount);
			}else{
				imgCount = cacheCount;
			}
			
			if (AppState.defaultEnabled){
				Logger.log(TAG,"textview-img-num:"+imgCount+" hash-num:"+cacheCount);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The builder copies the current text with its existing spans, so earlier ImageSpans are
		// visible to the checks below.
		SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
		Matcher matcher = this.imgPattern.matcher(strContent);
		
		ArrayList<String> imgList = new ArrayList<String>();
		int matchIdx = 0;//匹配到的图片的索引
		while (null != matcher && matcher.find()) {
			// Tags already covered by an ImageSpan are skipped before reaching imgList, so they do
			// not count toward matchIdx.
			ImageSpan[] spans = ssb.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
			
			if(null!=spans && spans.length>0){
				continue;
			}
			
			removeClickSpans(ssb, matcher.start(), matcher.end());
			
			String tag = matcher.group();
	       
	        int index = tag.indexOf(']', "img:".length());
	        
	        // For "[img:123]Tom(456)", index is 8 and the id is "123"; the tag is longer than
	        // index+1, so it has a user suffix.
	        String imgId = tag.substring("img:".length()+1, index);//图片id
	        boolean hasUserSuffix = false;
			if(index!=tag.length()-1){
				hasUserSuffix = true;
			}
	        
	        // Only plain tags enter imgList, so matchIdx-1 is the tag's position in that list.
	        if(!hasUserSuffix){
	        	imgList.add(imgId);
	        	matchIdx++;
	        }
	        
	        SpanImageCallback callBack = null;
	        if(needCallBack){
	        	// The callback's span covers only the bracket part for user tags and the whole
	        	// match for plain tags, where the two are the same.
	        	callBack = new SpanImageCallback(textView,imgLoader, imgList,matchIdx-1,hasUserSuffix,matcher.start(),hasUserSuffix?matcher.start()+index+1:matcher.end());
	        	callBack.imgId = imgId;
	        }
	        
			// An available bitmap is returned now; otherwise the result is null and the callback
			// sets the span when the load completes.
			Bitmap bmp = imgLoader.loadCutImage(imgId, callBack);
	        //没有找到的图片由imgLoader加载完成后通过回调设置
	        if(null!=bmp){
	        	// The image span covers only "[img:...]", so a user suffix stays visible as text.
	        	int boundW = setImageSpan(textView,ssb,imgLoader,imgId,bmp,hasUserSuffix,matcher.start(),matcher.start()+index+1);
	        	
	        	String nickName = "";
	        	String userId = "0";
	        	int nickPos = tag.indexOf('(');
	        	
	        	// In the example, nickPos is 12, giving userId "456" and nickName "Tom".
	        	if(hasUserSuffix){
	        		userId = tag.substring(nickPos+1,tag.length()-1);
	        		nickName = tag.substring(index+1,nickPos);
	        	}
				
	        	if (!(textView instanceof CommEditText)) {//EditText不需要进行click处理
					ClickableSpan clickS = null;
					if(hasUserSuffix){
						clickS = createTextClickSpan(textView,imgId,userId,nickName);
					}else{
						clickS = createImgListSpan(textView,imgList,matchIdx-1);
					}
					
					removeClickSpans(ssb, matcher.start(), matcher.end());
	        		// User tags are always clickable; plain images only when shown at least
	        		// defaultWidth wide and not as the default bitmap.
	        		if(hasUserSuffix ||(boundW>=defaultWidth && !usingDefault)){
	        			ssb.setSpan(clickS, matcher.start(), matcher.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        		}
				}
	        }
		}
		
		// Phones are handled after images so that ranges already holding spans are left alone.
		if(textView instanceof CommTextView){
			highlightPhones((CommTextView)textView,ssb);
		}
		
		textView.setText(ssb);
		
		// A link movement method is installed only when the view has an autoLink mask.
		if (textView.getAutoLinkMask() != 0) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// Releases the guard; a later parse of this view can run again.
		this.parsingViews.remove(textView);
	}
	
	/**
	 * Keeps the tag's range and list position from parse time and applies the span to the view's
	 * text as it is when the bitmap arrives.
	 */
	class SpanImageCallback implements ImageCallback{
		CutImageLoader imgLoader = null;
		TextView view=null;
		int start = 0;
		int end = 0;
		boolean isSmallImg = false;
		ArrayList<String> imgList = null;
		int index = 0;
		String imgId = null;

		public SpanImageCallback(TextView view,CutImageLoader imgLoader,ArrayList<String> imgList,int idx,boolean isSmallImg,int spanStart,int spanEnd){
			this.view = view;
			this.start = spanStart;
			this.end = spanEnd;
			this.isSmallImg = isSmallImg;
			this.imgList = imgList;
			this.index = idx;

			this.imgLoader = imgLoader;
		}

		@Override
		public void onImageLoaded(Bitmap bmp) {
			// A null bitmap, or a list too short for this index, leaves the view untouched.
			if(null!=bmp && imgList!=null && imgList.size()>this.index){
				SpannableStringBuilder ssb = new SpannableStringBuilder(view.getText());

				int bound = setImageSpan(view,ssb,imgLoader,imgId,bmp,isSmallImg,start,end);

				if (!(view instanceof CommEditText)) {//EditText不需要进行click处理
					ClickableSpan clickS = createImgListSpan(view,imgList,this.index);

					removeClickSpans(ssb, start, end);

					if(AppState.defaultEnabled){
						Logger.log(TAG,"setSpan - click_span! w:"+bound+" DEFAULT_W:"+defaultWidth);
					}
					// Unlike parseImages, this path does not check usingDefault before adding the
					// click span.
					if(bound>=defaultWidth && null!=clickS){
						if(0>=this.start){
							this.start = 0;
						}

						// The range is clamped again because the text may have changed since
						// parsing.
						if(this.end>view.getText().length()){
							this.end = view.getText().length();
						}

						if(end>start)
							ssb.setSpan(clickS, this.start, this.end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						if(AppState.defaultEnabled){
							Logger.log(TAG,"setSpan - click_span  success!");
						}
					}
				}

				try{
					if(null!=ssb && ssb.length()>0){
						// Any Throwable from setText is printed, not rethrown.
						view.setText(ssb);
					}
				}catch(Throwable t){
					t.printStackTrace();
				}
				
				// Puts the cursor at the end of the new text in an EditText.
				if(view instanceof EditText && null!=view.getText()){
					((EditText)view).setSelection(view.getText().length());
				}
			}
		}

	};
	
	/**
	 * 将已显示的图片替换为默认图片
	 */
	public void hideImages(TextView textView){
		if (null == textView)
			return;
		
		// Shares the re-entry guard with parseImages.
		if(this.parsingViews.get(textView)!=null){
			return;
		}
		
		this.parsingViews.put(textView, "");
		
		if(AppState.defaultEnabled){
			Logger.log(TAG,"into hideImg!");
		}
		
		updateImgSize(textView);

		SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
		Matcher matcher = imgPattern.matcher(textView.getText().toString());
		
		ArrayList<String> imgList = new ArrayList<String>();

		while (null != matcher && matcher.find()) {
			String tag = matcher.group();
	       
	        int index = tag.indexOf(']', "img:".length());
	        
	        String imgId = tag.substring("img:".length()+1, index);
	        boolean hasUserSuffix = false;
			if(index!=tag.length()-1){
				hasUserSuffix = true;
			}
	        
			ImageSpan[] spans = ssb.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
			
			if(null!=spans && spans.length>0){
				// The new drawable keeps the old span's bounds, so the text layout does not shift.
				int boundW = spans[0].getDrawable().getBounds().right - spans[0].getDrawable().getBounds().left;
				int boundH = spans[0].getDrawable().getBounds().bottom - spans[0].getDrawable().getBounds().top;

				Drawable draw = new ImageDrawable(this.imgLoader.defaultBitmap);
				draw.setBounds(0,0,boundW,boundH);
				ImageSpan span = new ImageSpan(draw);

				ssb.removeSpan(spans[0]);
				ssb.setSpan(span,matcher.start(),matcher.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		textView.setText(ssb);
		
		// The new text is set before the view's images are handed to recycleViewImgs, so the spans
		// in place at that point draw the default bitmap.
		this.imgLoader.getRefCache().recycleViewImgs(textView);
		
		this.parsingViews.remove(textView);
	}
	
	//为文本中的电话号码设置点击span
	public void highlightPhones(CommTextView commTextView,SpannableStringBuilder ssb){
		if(null==commTextView || null==ssb)
			return;
		
		StringBuilder strBuild = new StringBuilder();
		strBuild.append("1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}");
		
		// Matches run on the view's current text; offsets line up with ssb because ssb was built
		// from that same text.
		Matcher matcher = Pattern.compile(strBuild.toString()).matcher(commTextView.getText().toString());
		
		while(null!=matcher && matcher.find()){
			String phone = matcher.group();
			
			// ImageSpan and ClickableSpan both extend CharacterStyle, so a number inside a tag or
			// an existing link gets no phone span.
			Object[] spans = ssb.getSpans(matcher.start(), matcher.end(), CharacterStyle.class);
			
			if(null==spans || spans.length==0){
				ssb.setSpan(new PhoneCallSpan(this,phone,commTextView), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

}
