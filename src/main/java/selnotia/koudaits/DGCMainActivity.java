/*
 * Home screen activity that shows a four-column grid of eight channel cells and opens the screen
 * matching the tapped cell. The arrays labelNames, iconResIds and activityClasses are parallel:
 * each grid position indexes all three. onCreate loads kind ids and the avatar, registers a
 * login-status receiver, then starts an async JSON task and a load thread. onResume and the login
 * broadcast both rebuild the tips banner from the login and network state. cachePhotos and
 * saveBitmap write 90x90 PNG thumbnails into an ibg_zjtx folder on external storage and record
 * each one in kvStore.
 */
package selnotia.koudaits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almefen.ui.PostedActivity;
import com.ljp.laucher.util.LauncherConfig;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.basic.UserLoginActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.lbbs.DGCLbbsMainActivity;
import selnotia.lbbs.LbbsFlagPostsActivity;
import selnotia.pindao.DGCPindaoLifePdActivity;
import selnotia.pindao.PindaoInfoParser;
import selnotia.widget.HuashuoMainImagePreview;
import selnotia.widget.HuashuoMainImagePreview2;
import selnotia.store.PrefStore;
import selnotia.image.AvatarLoader;
import selnotia.image.CutImageLoader;
import selnotia.fromzjtxpost.PhotoInfo;
import selnotia.log.AsyncJsonTask;
import selnotia.log.BitmapUtil2;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.NetworkUtil;
import selnotia.log.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DGCMainActivity extends SelnotiaBaseActivity implements 
              HuashuoMainImagePreview.OnDataListener, HuashuoMainImagePreview2.OnDataListener 
{
    public static String TAG = "DGCMainActivity-TAG";
    /**
     * Assigned in onCreate to the most recently created instance.
     */
    public static DGCMainActivity      instance = null;

	
    /**
     * Default titles per grid position. setupGrid overwrites leading entries from an
     * underscore-joined resource, and openPindao reads them as the "kind" extra for positions 4 to
     * 7. Being static, an overwritten value stays for later instances too.
     */
    public static String[] labelNames = {
	    "我要爆料",
	    "焦点访谈",
	    "精彩活动",

        "生活频道",
        "房产频道",
        "婚嫁频道",
        "亲子频道",

        "汽车频道"
    };

    /**
     * Read by getView with the cell position, so it needs at least as many entries as the grid has
     * cells, or getView throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] iconResIds = new int[] {
        R.drawable.dgc_main_new_selector,
        R.drawable.dgc_main_square_selector,
    R.drawable.dgc_main_activity_selector,

     R.drawable.dgc_main_shopping_selector,
     R.drawable.dgc_main_building_selector,
     R.drawable.dgc_main_love_selector,
     R.drawable.dgc_main_child_selector,
        
        R.drawable.dgc_main_car_selector
    };

	/**
	 * Filled by loadKindIds. openPindao reads kindIds[position] for positions 4 to 7, so the
	 * resource must split into at least eight parts; "1_2_3" would make position 4 throw.
	 */
	String[] kindIds;
    DisplayUtil   layoutHelper = null;

    TextView    tipsView = null;
    GridView    gridView = null;

    CutImageLoader imageLoader = null;
    
    /**
     * Static, so once loadLocation finds stored coordinates it stays true for every later instance
     * in the same process.
     */
    static boolean gpsLogged = false;
    
    /**
     * Filled by loadLocation from in-memory application values, with kvStore as the fallback.
     */
    String      locationAddress = null;
    double      longitude;
    double      latitude;

    /**
     * Positions 4 to 7 all open DGCLbbsMainActivity; they differ only by the kind_id and kind
     * extras that openPindao adds.
     */
    Class<?>[]  activityClasses = {
        PostedActivity.class,
        HuashuoMainPageActivity.class,
	    LbbsFlagPostsActivity.class,

        DGCPindaoLifePdActivity.class,
        DGCLbbsMainActivity.class,
        DGCLbbsMainActivity.class,
        DGCLbbsMainActivity.class,
	    
        DGCLbbsMainActivity.class		
    };
    
    
    ImageView    avatarView = null;
    boolean      loggedIn = false;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, here the main
     * thread.
     */
    final Handler handler = new Handler();

    /**
     * Counts onResume calls, so it is 1 after the first resume.
     */
    int resumeCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView; requesting them afterwards
        // throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            
        setContentView(R.layout.dgc_main);

        instance = this;

        Logger.log(TAG, "udid:"+udid );

		// kindIds must exist before any grid tap reaches openPindao. initAvatar must run after
		// setContentView, because it looks up main_touxiang in the inflated layout.
		loadKindIds();
        initAvatar();

        // Registered before the background work starts, so a login broadcast sent during loading
        // still refreshes the banner.
        registerLoginReceiver();

        imageLoader = new CutImageLoader(this, 120, 120);

        (new AsyncJsonTask(new DgcLoadRunnable(this), new DGCMainInitRunnable(this) )).execute();
        
        (new DGCMainLoadThread(this)).start();
    }

	/**
	 * Splits the resource on "_" and copies the parts into kindIds, logging each one. String.split
	 * drops trailing empty parts, so "1_2_" yields two ids, not three.
	 */
	private void loadKindIds()
	{
         String joined = null;
         String[] parts;
         joined = new String(getString(R.string.home_pindao_kind_id));
         parts = joined.split("_");
         kindIds = new String[parts.length];
         for (int i = 0; i < parts.length; i++) {
             kindIds[i] = parts[i];
             Log.e("PindaoCustomziableId", kindIds[i]);
         }
	}
    
    /**
     * Shows the placeholder first. If preferences hold "user-img-id", the avatar is loaded
     * synchronously on the calling thread and shaped at size 150; otherwise the placeholder is set
     * again.
     */
    void initAvatar()
    {
        avatarView = (ImageView)findViewById(R.id.main_touxiang);
        avatarView.setImageDrawable(getResources().getDrawable(R.drawable.nm_yuan));
        avatarView.setOnClickListener(new TabSwitchClickListener(this));

        PrefStore ps = new PrefStore(this);
        String  img_id = ps.getValue("user-img-id");
        if( img_id != null ) {
            AvatarLoader loader = new AvatarLoader(this);
            Bitmap bmp = loader.loadAvatar(img_id, null); 
            avatarView.setImageBitmap(BitmapUtil2.toAvatarBitmap(bmp, 150)); 
        }
        else {
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.nm_yuan));
        }
    }

	/**
	 * A null bitmap falls back to the placeholder drawable. A non-null bitmap is shaped at size
	 * 100, not the 150 that initAvatar uses.
	 */
	public void setAvatarBitmap(Bitmap bmp)
	{
		if( bmp != null ) {
            avatarView.setImageBitmap(BitmapUtil2.toAvatarBitmap(bmp, 100)); 
        }
        else {
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.nm_yuan));
        }
	}
    
    /**
     * A null txt changes nothing. The banner view is looked up lazily. The click listener depends
     * on the text: text starting with "您尚未登录" opens login, text containing "无法联网" opens wireless
     * settings, and text containing "推荐频道" opens the recommendation entry. Any other text keeps
     * whatever listener was set before.
     */
    public void showTips(String txt)
    {
        if( txt != null ) {
            if( tipsView == null ) 
                tipsView = (TextView)findViewById(R.id.pindao_tips);

            tipsView.setText(txt);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setGravity(Gravity.CENTER);

            if( txt.indexOf("您尚未登录") == 0 ) 
                tipsView.setOnClickListener(new LoginClickListener(this));
            else if( txt.indexOf("无法联网") >= 0 ) 
                tipsView.setOnClickListener( new DGCMainWirelessSettingsClickListener(this) );
            else if( txt.indexOf("推荐频道") >= 0 ) 
            tipsView.setOnClickListener( new PindaoTjEntryClickListener(this) );
            
        }
    }
    
    /**
     * Does nothing until tipsView has been found, either by showTips or initViews.
     */
    void hideTips()
    {
        if( tipsView != null ) {
            tipsView.setVisibility(View.GONE);
        }
    }
    
    /**
     * The network check runs after the login check, so when both apply, the no-network text and
     * its settings listener replace the login prompt. For example, a logged-out user with no
     * network sees "无法联网，请设置网络连接".
     */
    void refreshLoginState()
    {
        loggedIn = isLoggedIn(); 
        if( !loggedIn ) {
            showTips("您尚未登录，登录后体验所有功能");
        }
        else {
            hideTips();
        }


        int   network = NetworkUtil.getNetworkType(this);
        // A network type of -1 is treated here as having no connection.
        if( -1 == network ) {
            showTips("无法联网，请设置网络连接");
        }
    }
    
    
    /**
     * gridView must be assigned before setupGrid, which dereferences it.
     */
    public void initViews()
    {
        gridView = (GridView) findViewById(R.id.gridview);
	    setupGrid();
        tipsView = (TextView)findViewById(R.id.pindao_tips);
    }
    
    String loginAction = null;
    
    BroadcastReceiver loginReceiver = new LoginStatusReceiver();
    
    // 收到登录状态广播时刷新提示
    class LoginStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( action != null )
            {
                if( action.equals(loginAction) ) {
        	        refreshLoginState();
                }
            }
        }
    }
    
    void registerLoginReceiver()
    {
        // loginAction must be set before registering, because the receiver compares incoming
        // actions against it.
        loginAction = getResources().getString(R.string.user_login_status_action);
        IntentFilter filter = new IntentFilter(loginAction);
        registerReceiver(loginReceiver,filter);
    }
    
    
    /**
     * Logged in only when the stored login_phone equals the stored ibg_udid, so a null login_phone
     * gives false. As a side effect, it also overwrites the inherited udid field with the stored
     * value.
     */
    boolean isLoggedIn()
    {
        String logged_ph = kvStore.getValue("login_phone");
        udid = kvStore.getValue("ibg_udid");

        Logger.log(TAG, "udid:"+logged_ph+" ibg_udid:"+udid );

        return logged_ph != null && logged_ph.equals(udid);
    }

    /**
     * Cell width is a quarter of LauncherConfig.screenWidth, truncated, and cell height is that
     * width plus dipToPx(26). For example, a screenWidth of 1080 gives an itemWidth of 270.
     * getView sizes new cells from these values, so this must run before the grid renders.
     */
    public void setupItemSize()
    {
        LauncherConfig.init(this);
        this.layoutHelper = new DisplayUtil(this);
        layoutHelper.setLeftRightSpace( getResources().getInteger(R.integer.pindao_left_right_space_dp) );

        
        View contentView = getWindow().findViewById(android.R.id.content);  
        Rect outRect = new Rect();  
        contentView.getWindowVisibleDisplayFrame(outRect);  
        
        LauncherConfig.itemWidth = (int)(LauncherConfig.screenWidth / 4.0);
        LauncherConfig.itemHeight = LauncherConfig.itemWidth + DisplayUtil.dipToPx(this, 26);
        
        Logger.log(TAG, "item-w:"+LauncherConfig.itemWidth+"  h:"+LauncherConfig.itemHeight);
        Logger.log(TAG, "screen-w:"+LauncherConfig.screenWidth+"  h:"+LauncherConfig.screenHeight); 
        
    }

    /**
     * Each value is read in its own try block, so a missing or wrongly typed entry (for example,
     * null unboxed to double) is only logged and leaves that field as it was.
     */
    void loadLocation()
    {
        // 获取GPS信息, 如果获取失败, 就沿用最后一次的

        SelnotiaApplication app = (SelnotiaApplication) getApplication(); 
        
        try {
            longitude = (Double)app.getValue("gps_lng");
        }
        catch(Exception e) {
            String em = ( e != null ? e.getLocalizedMessage() : "null" );
            Logger.log(TAG, "" + em);
        }

        try {
            latitude = (Double)app.getValue("gps_lat");
        }
        catch(Exception e) {
            String em = ( e != null ? e.getLocalizedMessage() : "null" );
            Logger.log(TAG, "" + em);
        }

        try {
            locationAddress = (String)app.getValue("loc_addr");
        }
        catch(Exception e) {
            String em = ( e != null ? e.getLocalizedMessage() : "null" );
            Logger.log(TAG, "" + em);
        }

        // 没有内存中的, 去找数据库里面的
        if( Math.abs(longitude) + Math.abs(latitude) < (0.0 + 0.1) )
        {
            Logger.log(TAG, "from the selnotiaDb  get last gps_info!");
            String  storedLng = kvStore.getValue("gps_lng");
            String  storedLat = kvStore.getValue("gps_lat");
            // Non-numeric stored strings parse as 0.0. The fields are only replaced when both
            // stored strings are non-null.
            double  storedLongitude = (StringUtil.isNumeric(storedLng)) ? Double.parseDouble(storedLng) : 0.0;
            double  storedLatitude = (StringUtil.isNumeric(storedLat)) ? Double.parseDouble(storedLat) : 0.0;

            locationAddress = kvStore.getValue("loc_addr");
            
            if( storedLng != null && storedLat != null ) {
                longitude = storedLongitude;
                latitude = storedLatitude;
                // An address that is null, the literal "null", or shorter than 3 characters
                // becomes "未知地点".
                locationAddress = ( (locationAddress == null || locationAddress.equals("null")
                        || locationAddress.length() < 3) ? "未知地点" : locationAddress );
                String head_loc_line = locationAddress + "(" + StringUtil.formatDouble(storedLongitude, 2) + "," + StringUtil.formatDouble(storedLatitude, 2) + ")";
            
                if( !gpsLogged ) {
                }
                gpsLogged  = true;
            }
        }
        
        String loc_addr_txt = ( (locationAddress == null || locationAddress.equals("null") || locationAddress.length() < 3) ? "未知地点" : locationAddress );
        String head_loc_line = loc_addr_txt + "(" + StringUtil.formatDouble(longitude,3) + "," + StringUtil.formatDouble(latitude,3)  + ")";
    }
    
    class GridLabel {
        public String       title;
    }

    /**
     * Overwrites labelNames with the "_"-split resource. Fewer than eight parts keeps the defaults
     * at the remaining positions, for example "A_B" replaces only the first two. More than eight
     * parts throws ArrayIndexOutOfBoundsException.
     */
    public void setupGrid()
    {
        gridView.setNumColumns(4);
        gridView.setHorizontalSpacing(DisplayUtil.dipToPx(this, 0));
        gridView.setVerticalSpacing(DisplayUtil.dipToPx(this, 0));

        ArrayList<GridLabel> items = new ArrayList<GridLabel>();
        
        String joined = null;
        String[] parts;
        joined = new String(getString(R.string.home_pindao_customzialbe));
        parts = joined.split("_");
        
        for (int i = 0; i < parts.length; i++) {
            labelNames[i] = parts[i];
            Log.e("PindaoCustomziable", labelNames[i]);
        }
        
        // One GridLabel is built per label, so the grid always has labelNames.length cells. The
        // adapter and the click listener share the same list, so their positions match.
        for( int i=0; i<labelNames.length; ++i )
        {
            GridLabel item =  new GridLabel();
            item.title = labelNames[i];
            
            items.add(item);
        }
        
        android.widget.LinearLayout.LayoutParams params2 = (android.widget.LinearLayout.LayoutParams) gridView.getLayoutParams();
		
        gridView.setAdapter(new PindaoGridAdapter(this, items));
        gridView.setOnItemClickListener(new DGCMainItemClickListener(this, items));
            
        gridView.setBackgroundResource(R.drawable.transparent);
        gridView.setVerticalScrollBarEnabled(true);

    }
    
    /**
     * Builds one cell per GridLabel and caches the title and icon views in a ViewHolder stored as
     * the view's tag.
     */
    class PindaoGridAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<GridLabel> items;
        PindaoInfoParser pindaoFilter = null;

        LayoutInflater  inflater;

        public PindaoGridAdapter(Context context, ArrayList<GridLabel> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            View      iconView;
            TextView titleView = null;
        }

        /**
         * Casts to RelativeLayout.LayoutParams, so the view's parent must be a RelativeLayout or
         * the cast fails. A view without params gets new size-by-size params.
         */
        void setSquareSize(View view,  int  size)
        {
            if( view != null ) {
                RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams  )view.getLayoutParams();
                if( params == null )  params = new RelativeLayout.LayoutParams(size,size);
                else {
                    params.width = size;
                    params.height = size;
                }

                view.setLayoutParams(params);
            }
        }

        /**
         * Sizing happens only when a cell is first inflated. Recycled views keep their size and
         * rebind only the icon and title, because they still show the previous position's content.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            
            GridLabel pindaoItem = items.get(position);
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.dgc_main_grid_item, null);
                
                // The icon area is 4dp narrower than the cell. For example, an itemWidth of 270 at
                // a density of 3 gives 270 − 12 = 258.
                int  img_w = LauncherConfig.itemWidth - DisplayUtil.dipToPx(context, 4);
                int  item_y = LauncherConfig.itemHeight;
    
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LauncherConfig.itemWidth, LauncherConfig.itemHeight);
                view.setLayoutParams(lp);
    
                View img = view.findViewById(R.id.img);
                setSquareSize(img, LauncherConfig.itemWidth);
                
                View  contentView = view.findViewById(R.id.img_area);
                setSquareSize(contentView, img_w);

                holder = new ViewHolder();
                holder.titleView = (TextView)view.findViewById(R.id.title);
                holder.iconView = img;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.iconView.setBackgroundResource(iconResIds[position]);
            if( pindaoItem.title != null )
                holder.titleView.setText(""+ pindaoItem.title );
            return view;
        }
    }
    
    

    /**
     * Positions at or beyond activityClasses.length are ignored. Position 0 requires login:
     * otherwise it opens UserLoginActivity with a slide animation and returns without starting the
     * target. Position 1 gets no extras.
     */
    public void openPindao(int position)
    {
        if( position >= activityClasses.length ) return;

        Class<?>  cls = activityClasses[position];

        if( cls != null ) {
            Intent intent = new Intent(this, cls);
            
            switch(position)
            {
                case 0:
                    if( !isLoggedIn() ) {
                        startActivity( new Intent(this, UserLoginActivity.class) ) ;
                        overridePendingTransition( R.anim.s_right_in, R.anim.s_left_out); 
                        return;
                    }
                    // Position 0 opens PostedActivity with fixed kind_id "819" and kind "我要爆料".
                    intent.putExtra("kind_id", "819");
                    intent.putExtra("kind", "我要爆料");
                    intent.putExtra("pindao", "");
                    break;
                
                case 2:
                    intent.putExtra("title_pos", 0 );
                    intent.putExtra("user_start", true);
                    break;
                 case 8:
                	 Toast.makeText(getApplicationContext(), "生活应用正在开发中..", Toast.LENGTH_SHORT).show();
                case 3:
                    intent.putExtra("user_start", true);
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                    // Positions 4 to 7 share one activity class, so these extras are what select
                    // the channel.
                    intent.putExtra("kind_id", kindIds[position] );
                    intent.putExtra("kind", labelNames[position]);
                    break;
            }
            
            startActivity(intent);
        }
    }

    @Override
    public void onResume()
    {
        Logger.log(TAG, "onResume()");


        super.onResume();

        // Runs on every return to this screen, so a login completed in another activity updates
        // the banner.
        refreshLoginState();

        resumeCount ++;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        Logger.log(TAG, "into onDestroy()");

        super.onDestroy();
        
        // Unregisters the receiver registered once in onCreate, ending broadcasts to this
        // destroyed instance.
        unregisterReceiver(loginReceiver);
    }

	/*** HuashuoMainImagePreview 的 listener 回调函数 **/
	@Override
	public void onDataReady(JSONObject obj)
	{
		// Shows the color line only when the response has "ret" true. A missing or non-boolean
		// "ret" throws JSONException, which is caught and printed. Nothing here hides the line
		// again.
		View   colorLine = findViewById(R.id.color_line);
		
		if( colorLine != null && obj != null ) {
			try{
				if( obj.getBoolean("ret") && colorLine != null ) {
					colorLine.setVisibility(View.VISIBLE);
				}
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}


	public void cachePhotos(List<PhotoInfo> photosList){
        if (photosList != null){
            for (PhotoInfo photoInfo : photosList){

                // 优先判断图片缓存到数据库中没有
                String path = kvStore.getThumbPath(photoInfo.fileName);
                // 从SD卡中判断路径文件是否存在
                File file = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx/" + photoInfo.fileName);
                // A thumbnail is regenerated when kvStore has no thumbnail path, the path is
                // blank, or the file is missing from ibg_zjtx on external storage.
                if (path == null || path.trim().equals("") || !file.exists()) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 10 makes the decoder return a reduced-resolution bitmap before
                    // it is resized to 90x90. A file that fails to decode gives null and is
                    // skipped without saving.
                    options.inSampleSize = 10;
                    Bitmap bitmap = BitmapFactory.decodeFile(photoInfo.path, options);
                    Bitmap bitmap1 = null;
                    if (bitmap != null) {
                        bitmap1 = BitmapUtil2.resize(bitmap, 90, 90);
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        saveBitmap(photoInfo.fileName, photoInfo.path, bitmap1);


                    }

                    // 回收临时用的bitmap
                    if (bitmap1 != null && bitmap1.isRecycled() == false) {
                        // Recycled after saveBitmap because the PNG has already been written to
                        // disk.
                        bitmap1.recycle();
                    }
                }
            }
        }
    }
    /**
     * 保存图片
     */
    public void saveBitmap(String name, String realPath,Bitmap bitmap) {
        // Creates ibg_zjtx with mkdir, which makes only that one level. Writes the bitmap as PNG,
        // which is lossless, so the quality value 90 does not change the output. A thumbnail
        // record is added only when none exists for the name, so re-saving does not add a
        // duplicate row. On any exception the stack trace is printed and no record is added.
        Log.e("AddPhotosAdapter", "保存图片" + bitmap);
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx" );
        if (!f.exists()) {
            boolean mkdir = f.mkdir();
            Log.e("创建目录：", mkdir+"");
        }
        File f2 = new File(Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx/"  , name);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f2);
            if( !bitmap.isRecycled() )
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            fOut.close();
            Log.i("AddPhotosAdapter", "已经保存");

            if (kvStore.getThumbPath(name) == null) {
                boolean saved = kvStore.addThumb(name, realPath, f2.getPath());
                Log.e("成功吗？？？？", saved ? "成功" : "失败");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
