/*
 * Builds the bottom posting panel. It inflates one layout into itself and wires up voice
 * recording, playback and re-recording, the face, picture, camera and hb buttons, a six-page emoji
 * pager with page dots, and a drawing board whose bitmap can be saved as a JPEG and posted to an
 * upload URL. The constructor creates the HTTP client, inflates the layout, then runs
 * initRecordViews (ending with initDrawingViews, which must set paint and xfermode before
 * onColorChanged can run) and initEmojiPages. While recording, RecordTimerThread updates the
 * shared recordSeconds and voiceFrame counters and posts message 11 to handler once a second. Each
 * listener is a separate class that receives this widget.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrlBuilder;
import com.almefen.ui.StorageHelper;
import com.eltevio.dgc.util.http.HttpClient;
import selnotia.audio.AudioRecorder;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

import selnotia.koudaits.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 底部发表内容选择布局
 * 
 */
public class WidgetGroupLinearLayout2 extends LinearLayout implements
		ColorPickDialog.ColorPickListener {
	/**
	 * The five sub-panels found in initRecordViews; each starts GONE, so nothing shows until a
	 * listener reveals one.
	 */
	LinearLayout playReLayout, recorderLayout, widgetLayout, emojiLayout;
	RelativeLayout drawingLayout;

	private ImageButton faceBtn, picBtn, cameraBtn, hbBtn, dwSaveBtn,
			dwClearBtn, dwBrushBtn, dwFullScreenBtn, dwPaintBtn, dwRepealBtn,
			dwRecoverBtn, dwUploadingBtn;
	/**
	 * Marker mode that onColorChanged compares against the paint's current xfermode to decide
	 * whether the translucent SRC_ATOP effect must be reapplied after a colour change.
	 */
	PorterDuffXfermode xfermode;
	ImageButton audioRecordBtn, addBtn;
	private ImageButton jVoiceBtn;
	TextView recordTimeText;
	RelativeLayout recordTimeLayout;
	ImageView voiceImage1, voiceImage2, voiceImage3, voiceImage4, voiceImage5,
			voiceImage6;
	RecordTimerThread recordThread;
	TextView playRecorderBtn;
	private TextView rerecordingBtn;
	private ViewPager viewPager;// 滑动视图
	private List<View> pageViews, dotViews;
	private GridView emojiGridPage1, emojiGridPage2, emojiGridPage3,
			emojiGridPage4, emojiGridPage5, emojiGridPage6;
	/**
	 * Written by the timer thread and reset at the start of each run; recordSeconds counts elapsed
	 * seconds, and voiceFrame is 0, 1, 2 or 3 each time a tick is sent.
	 */
	int recordSeconds = 0, voiceFrame = 0;
	PaintBoardView paintBoard = null;
	Paint paint = null;
	/**
	 * Filled by saveColor and consumed once by restoreColor; colorChanged guards against restoring
	 * a colour that was never saved.
	 */
	boolean colorChanged = false;
	int savedColor = 0;
	/**
	 * voiceEnabled and addEnabled are boxed into button tags during init, so changing these fields
	 * later does not change the tags.
	 */
	private boolean voiceEnabled = true, addEnabled = true, unusedFlag1 = true, unusedFlag2 = true;
	String pendingPath = null;
	/** 正在录的语音 */
	AudioRecorder recorder = null;
	Context context;

	/**
	 * Field initializers such as touchListener and handler run after super(...) and before this
	 * body, so they already exist when initVoiceViews attaches touchListener.
	 */
	public WidgetGroupLinearLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		uploader = new HttpClient();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children, which is what lets the
		// plain findViewById calls below find them.
		inflater.inflate(R.layout.emoji_layout2, this);
		initRecordViews();
		initEmojiPages(inflater);
	}

	/**
	 * 初始化录音等视图控件：
	 * 
	 */
	private void initRecordViews() {
		playReLayout = (LinearLayout) findViewById(R.id.play_re_layout);
		playReLayout.setVisibility(View.GONE);
		recorderLayout = (LinearLayout) findViewById(R.id.recorder_layout);
		recorderLayout.setVisibility(View.GONE);
		widgetLayout = (LinearLayout) findViewById(R.id.widget_layout);
		widgetLayout.setVisibility(View.GONE);
		emojiLayout = (LinearLayout) findViewById(R.id.emoji_layout);
		emojiLayout.setVisibility(View.GONE);
		drawingLayout = (RelativeLayout) findViewById(R.id.drawing_layout);
		drawingLayout.setVisibility(View.GONE);

		audioRecordBtn = (ImageButton) findViewById(R.id.audio_record);
		// The tag holds a Boolean copy of voiceEnabled for AudioRecordClickListener to read.
		audioRecordBtn.setTag(voiceEnabled);
		audioRecordBtn.setOnClickListener(new AudioRecordClickListener(this));

		addBtn = (ImageButton) findViewById(R.id.addBtn);
		addBtn.setTag(addEnabled);
		addBtn.setOnClickListener(new AddClickListener(this));

		// initDrawingViews runs last because it searches inside drawingLayout, which is looked up
		// above.
		initVoiceViews();
		initPlayViews();
		initFaceButtons();
		initDrawingViews();
	}

	/**
	 * 初始化语音录制相关视图和控件
	 * 
	 */
	public void initVoiceViews() {
		recordTimeText = (TextView) findViewById(R.id.record_time_text);
		recordTimeText.setText("");
		recordTimeLayout = (RelativeLayout) findViewById(R.id.record_time);
		recordTimeLayout.setVisibility(View.GONE);
		voiceImage1 = (ImageView) findViewById(R.id.voice_img1);
		voiceImage2 = (ImageView) findViewById(R.id.voice_img2);
		voiceImage3 = (ImageView) findViewById(R.id.voice_img3);
		voiceImage4 = (ImageView) findViewById(R.id.voice_img4);
		voiceImage5 = (ImageView) findViewById(R.id.voice_img5);
		voiceImage6 = (ImageView) findViewById(R.id.voice_img6);

		jVoiceBtn = (ImageButton) findViewById(R.id.j_voice_ss);
		jVoiceBtn.setOnLongClickListener(new VoiceLongClickListener(this));
		// The voice button gets both a long-click listener and a touch listener, so press and
		// release can be handled separately.
		jVoiceBtn.setOnTouchListener(touchListener);
	}

	/**
	 * 初始化录音控制相关视图（即录制后点击播放和重新录制布局处理）
	 * 
	 */
	public void initPlayViews() {
		playRecorderBtn = (TextView) findViewById(R.id.play_recorder_btn);
		// Tag starts as Boolean true; tagTextViews can set it back to true later.
		playRecorderBtn.setTag(true);
		playRecorderBtn.setOnClickListener(new PlayRecorderClickListener(this));
		rerecordingBtn = (TextView) findViewById(R.id.rerecording_btn);
		rerecordingBtn.setOnClickListener(new RerecordingClickListener(this));
	}

	/**
	 * 初始化表情、图片、相机等按钮
	 * 
	 */
	private void initFaceButtons() {
		faceBtn = (ImageButton) findViewById(R.id.face_btn);
		faceBtn.setOnClickListener(new FaceClickListener(this));
		picBtn = (ImageButton) findViewById(R.id.pic_btn);
		picBtn.setOnClickListener(new PicClickListener(this));
		cameraBtn = (ImageButton) findViewById(R.id.camera_btn);
		cameraBtn.setOnClickListener(new CameraClickListener(this));

		hbBtn = (ImageButton) findViewById(R.id.hb_btn);
		hbBtn.setOnClickListener(new HbClickListener(this));
	}

	/**
	 * 初始化emoji表情包 多个视图简单切换
	 * 
	 * @param inflater
	 */
	public void initEmojiPages(LayoutInflater inflater) {
		// The pages hold 107 faces, f000 to f106: pages one to five show twenty faces plus a
		// delete cell (21 cells each), and page six shows seven plus delete.
		viewPager = (ViewPager) findViewById(R.id.vp);
		pageViews = new ArrayList<View>();

		// Inflated with a null parent because EmojiPagerAdapter adds the page to the ViewPager
		// itself in instantiateItem.
		View viewPageItem1 = inflater.inflate(R.layout.emjo_tab1, null);
		emojiGridPage1 = (GridView) viewPageItem1.findViewById(R.id.grid_tab1);
		emojiGridPage1.setAdapter(new EmojiGridAdapter(context, new int[] {
				R.drawable.f000, R.drawable.f001, R.drawable.f002,
				R.drawable.f003, R.drawable.f004, R.drawable.f005,
				R.drawable.f006, R.drawable.f007, R.drawable.f008,
				R.drawable.f009, R.drawable.f010, R.drawable.f011,
				R.drawable.f012, R.drawable.f013, R.drawable.f014,
				R.drawable.f015, R.drawable.f016, R.drawable.f017,
				R.drawable.f018, R.drawable.f019, R.drawable.del_emoji }));

		View viewPageItem2 = inflater.inflate(R.layout.emjo_tab1, null);
		emojiGridPage2 = (GridView) viewPageItem2.findViewById(R.id.grid_tab1);
		emojiGridPage2.setAdapter(new EmojiGridAdapter(context, new int[] {
				R.drawable.f020, R.drawable.f021, R.drawable.f022,
				R.drawable.f023, R.drawable.f024, R.drawable.f025,
				R.drawable.f026, R.drawable.f027, R.drawable.f028,
				R.drawable.f029, R.drawable.f030, R.drawable.f031,
				R.drawable.f032, R.drawable.f033, R.drawable.f034,
				R.drawable.f035, R.drawable.f036, R.drawable.f037,
				R.drawable.f038, R.drawable.f039, R.drawable.del_emoji }));

		View viewPageItem3 = inflater.inflate(R.layout.emjo_tab1, null);
		emojiGridPage3 = (GridView) viewPageItem3.findViewById(R.id.grid_tab1);
		emojiGridPage3.setAdapter(new EmojiGridAdapter(context, new int[] {
				R.drawable.f040, R.drawable.f041, R.drawable.f042,
				R.drawable.f043, R.drawable.f044, R.drawable.f045,
				R.drawable.f046, R.drawable.f047, R.drawable.f048,
				R.drawable.f049, R.drawable.f050, R.drawable.f051,
				R.drawable.f052, R.drawable.f053, R.drawable.f054,
				R.drawable.f055, R.drawable.f056, R.drawable.f057,
				R.drawable.f058, R.drawable.f059, R.drawable.del_emoji }));

		View viewPageItem4 = inflater.inflate(R.layout.emjo_tab1, null);
		emojiGridPage4 = (GridView) viewPageItem4.findViewById(R.id.grid_tab1);
		emojiGridPage4.setAdapter(new EmojiGridAdapter(context, new int[] {
				R.drawable.f060, R.drawable.f061, R.drawable.f062,
				R.drawable.f063, R.drawable.f064, R.drawable.f065,
				R.drawable.f066, R.drawable.f067, R.drawable.f068,
				R.drawable.f069, R.drawable.f070, R.drawable.f071,
				R.drawable.f072, R.drawable.f073, R.drawable.f074,
				R.drawable.f075, R.drawable.f076, R.drawable.f077,
				R.drawable.f078, R.drawable.f079, R.drawable.del_emoji }));
		View viewPageItem5 = inflater.inflate(R.layout.emjo_tab1, null);
		emojiGridPage5 = (GridView) viewPageItem5.findViewById(R.id.grid_tab1);
		emojiGridPage5.setAdapter(new EmojiGridAdapter(context, new int[] {
				R.drawable.f080, R.drawable.f081, R.drawable.f082,
				R.drawable.f083, R.drawable.f084, R.drawable.f085,
				R.drawable.f086, R.drawable.f087, R.drawable.f088,
				R.drawable.f089, R.drawable.f090, R.drawable.f091,
				R.drawable.f092, R.drawable.f093, R.drawable.f094,
				R.drawable.f095, R.drawable.f096, R.drawable.f097,
				R.drawable.f098, R.drawable.f099, R.drawable.del_emoji }));
		View viewPageItem6 = inflater.inflate(R.layout.emjo_tab1, null);
		emojiGridPage6 = (GridView) viewPageItem6.findViewById(R.id.grid_tab1);
		emojiGridPage6.setAdapter(new EmojiGridAdapter(context, new int[] {
				R.drawable.f100, R.drawable.f101, R.drawable.f102,
				R.drawable.f103, R.drawable.f104, R.drawable.f105,
				R.drawable.f106, R.drawable.del_emoji }));

		pageViews.add(viewPageItem1);
		pageViews.add(viewPageItem2);
		pageViews.add(viewPageItem3);
		pageViews.add(viewPageItem4);
		pageViews.add(viewPageItem5);
		pageViews.add(viewPageItem6);

		viewPager.setAdapter(new EmojiPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// Dot order must match page order, because PageChangeListener looks up dots by page
		// position 0 to 5; fewer dots than pages would throw on the last swipes.
		dotViews = new ArrayList<View>();
		dotViews.add(findViewById(R.id.v_dot0));
		dotViews.add(findViewById(R.id.v_dot1));
		dotViews.add(findViewById(R.id.v_dot2));
		dotViews.add(findViewById(R.id.v_dot3));
		dotViews.add(findViewById(R.id.v_dot4));
		dotViews.add(findViewById(R.id.v_dot5));
	}

	private void initDrawingViews() {
		dwSaveBtn = (ImageButton) drawingLayout.findViewById(R.id.dw_save_btn);
		dwClearBtn = (ImageButton) drawingLayout
				.findViewById(R.id.dw_clear_btn);
		dwClearBtn.setOnClickListener(new DrawClearClickListener(this));
		dwBrushBtn = (ImageButton) drawingLayout
				.findViewById(R.id.dw_brush_btn);
		dwBrushBtn.setOnClickListener(new DrawBrushClickListener(this));
		dwFullScreenBtn = (ImageButton) drawingLayout
				.findViewById(R.id.dw_full_screen_btn);
		dwPaintBtn = (ImageButton) drawingLayout
				.findViewById(R.id.dw_paint_btn);
		dwPaintBtn.setOnClickListener(new DrawPaintClickListener(this));
		dwRepealBtn = (ImageButton) drawingLayout
				.findViewById(R.id.dw_repeal_btn);
		dwRecoverBtn = (ImageButton) drawingLayout
				.findViewById(R.id.dw_recover_btn);
		dwUploadingBtn = (ImageButton) drawingLayout
				.findViewById(R.id.dw_uploading_btn);
		dwUploadingBtn.setOnClickListener(new DrawUploadingClickListener(this));
		// Created before onColorChanged below, which compares against it and would fail on a null
		// xfermode.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
		paintBoard = (PaintBoardView) drawingLayout
				.findViewById(R.id.paint_board);
		// Later colour and effect changes act on the Paint object returned here.
		paint = paintBoard.getPaint();
		// Sends the board's current colour through the same path as a picker choice, so the
		// starting state follows the same alpha and xfermode rules.
		onColorChanged(paint.getColor()); //初始化画笔颜色
	}

	/**
	 * 保存并上传当前画板图像
	 * 
	 */
	void uploadPaintBoard() {
		// A null bitmap shows a toast; saveBitmap then returns null for it, so nothing is recycled
		// or uploaded.
		Bitmap bmp = paintBoard.getCanvasBmp();
		Log.e("bmp", "" + bmp);
		if (bmp == null)
			Toast.makeText(context, "获取画板图片失败！", Toast.LENGTH_SHORT).show();
		File bmpFile = saveBitmap(bmp);
		Log.e("bmpFile", "" + bmpFile);
		if (bmpFile != null) {
			// The bitmap is recycled only after its JPEG has been written, since the upload reads
			// the file and not the bitmap; if saving fails, the bitmap is left untouched.
			bmp.recycle();
			uploadFile(bmpFile);
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param file
	 */
	void uploadFile(File file) {
		// The upload address comes from a string resource, and the file is sent together with
		// fixed user and format fields.
		String url = ImageUrlBuilder.buildUrl(context, R.string.comm_up_img_url);
		RequestParams params = new RequestParams();
		params.addParams("file", file);
		params.addParams("uid", "150117");
		params.addParams("img_fmt", "jpg");
		// The send is asynchronous; BitmapUploadRequestCallBack receives this widget to act on the
		// result.
		uploader.send(HttpRequest.HttpMethod.POST, url, params,
				new BitmapUploadRequestCallBack(this));
	}

	private HttpClient uploader;

	File saveBitmap(Bitmap bitmap) {
		File bmpFile = null;
		if (bitmap != null) {
			try {
				// The pattern MMmmss uses month, minute and second, so a save in March at 10:05:07
				// gives "030507_user.jpg".
				String fileName = new SimpleDateFormat("MMmmss").format(new Date()) + "_user.jpg";
				FileOutputStream out = new FileOutputStream(new File(
						new StorageHelper(context).ensureAppDirectory().getPath(), "" + fileName));
				try {
					// Quality 40 of 100; the finally block closes the stream even if compress
					// throws.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
				} finally {
					out.close();
				}
				// The returned File points to the same directory and name that were just written;
				// any IOException, including FileNotFoundException, leaves it null.
				bmpFile = new File(new StorageHelper(context).ensureAppDirectory(),
						"" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmpFile;
	}

	private View.OnTouchListener touchListener = new VoiceTouchListener(this);

	/**
	 * A null array is ignored. Because the overloads are split by type, LinearLayouts and
	 * RelativeLayouts need separate calls.
	 */
	public void hideLayouts(LinearLayout... args) {
		if (args != null) {
			for (LinearLayout l : args) {
				l.setVisibility(View.GONE);
			}
		}
	}

	public void hideLayouts(RelativeLayout... args) {
		if (args != null) {
			for (RelativeLayout l : args) {
				l.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Every given button is tagged Boolean true, the same value the constructor puts on the
	 * enabled-state buttons.
	 */
	public void tagButtons(ImageButton... args) {
		if (args != null) {
			for (ImageButton l : args) {
				l.setTag(true);
			}
		}
	}

	public void tagTextViews(TextView... args) {
		if (args != null) {
			for (TextView l : args) {
				l.setTag(true);
			}
		}
	}

	/**
	 * Emoji表情选择_网格视图：
	 * 
	 */
	class EmojiGridAdapter extends BaseAdapter {
		private int[] emojiIds;
		private LayoutInflater inflater;
		private Context context;

		public EmojiGridAdapter(Context context, int[] emojiIds) {
			this.context = context;
			this.emojiIds = emojiIds;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return emojiIds.length;
		}

		@Override
		public Object getItem(int position) {
			return emojiIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.emjo_grid_item, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.emjo_item);
			// The background is reset on every call, so a recycled convertView never keeps the
			// previous face.
			imageView.setBackgroundDrawable(context.getResources().getDrawable(
					emojiIds[position]));
			convertView.setTag(emojiIds[position]); // 使用标注图片资源标识
			return convertView;
		}
	}

	/**
	 * GridView的页面适配器(1-6页)：
	 * 
	 */
	class EmojiPagerAdapter extends PagerAdapter {
		private List<View> pages;

		public EmojiPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Only detaches the view from the pager; the list keeps it so instantiateItem can add the
		 * same instance again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns no state, so page views are not saved or restored by the pager.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	/**
	 * 当滑动页时调整显示圆点的颜色
	 * 
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the pager's first page. For example, swiping from page 0 to 2
		 * resets dot 0 to normal, focuses dot 2 and stores 2.
		 */
		private int selectedPage = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			dotViews.get(selectedPage).setBackgroundResource(
					R.drawable.j_dot_normal);
			dotViews.get(position).setBackgroundResource(
					R.drawable.j_dot_focused);
			selectedPage = position;
		}
	}

	/**
	 * 录音计时线程：每秒向handler发送一次消息
	 */
	class RecordTimerThread extends Thread {
		/**
		 * Volatile so that stopRunning, called from another thread, is seen by the loop without
		 * other synchronization.
		 */
		private volatile boolean running = true;

		@Override
		public void run() {
			recordSeconds = 0;
			voiceFrame = 0;
			while (running) {
				// The reset happens before sending, so each message is sent with voiceFrame at 0
				// to 3 even though the increment below briefly makes it 4.
				if (voiceFrame == 4) {
					voiceFrame = 0;
				}
				// The tick is sent before the sleep, so the first message goes out at zero seconds
				// and then one follows each second.
				handler.sendMessage(handler.obtainMessage(11));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				recordSeconds++;
				voiceFrame++;
			}
		}

		public void stopRunning() {
			running = false;
		}
	}

	/**
	 * Built during field initialization with this widget, so it can update the record views when
	 * it receives the timer's message 11.
	 */
	Handler handler = new RecordTimeHandler(this);

	@Override
	public void onColorChanged(int color) {
		// Android's setColor also sets the alpha from the colour, so any half-transparency from
		// the translucent mode is lost here and must be restored below.
		paint.setColor(color);
		// Only when the translucent SRC_ATOP mode is active are effects cleared, the mode put back
		// and the alpha set to 0x80; in any other mode only the colour changes.
		if (xfermode.equals(paint.getXfermode())) {
			clearPaintEffects();
			paint.setXfermode(xfermode);
	        paint.setAlpha(0x80);
		}
	}

	/**
	 * Restores plain opaque drawing: no transfer mode, full alpha of 0xFF and no mask filter.
	 */
	void clearPaintEffects() {
		paint.setXfermode(null);
		paint.setAlpha(0xFF);
        paint.setMaskFilter(null);
	}

	void saveColor(){
		// A second call before restoreColor overwrites the saved colour.
		savedColor = paint.getColor();
		colorChanged = true;
	}
	
	void restoreColor(){
		// A restore without an earlier save does nothing, and repeated restores apply the saved
		// colour only once.
		if(colorChanged){
			colorChanged = false;
			paint.setColor(savedColor);
		}
	}
}
