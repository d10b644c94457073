/*
 * Shows an about screen: a title bar whose share action uses this activity as its
 * PortalInfoProvider, and a grid of six labeled actions plus one blank cell. onCreate requests
 * window features, sets the layout, then runs initTitle and initViews. GridItemClickListener
 * dispatches on the tapped position to share texts, the personal center, the feedback chat, a
 * manual update check or the user agreement.
 */
package selnotia.basic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import selnotia.store.PrefStore;
import selnotia.koudaits.R;
import selnotia.net.HttpAsyncClient;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.sns.UserMsgActivity;
import selnotia.log.FileHelper;
import selnotia.log.Logger;
import selnotia.widget.CSShareLayout;
import selnotia.widget.DialogHelper;
import selnotia.widget.TitleLayout;
import selnotia.widget.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MoreInfoActivity extends SelnotiaBaseActivity 
   implements CSShareLayout.PortalInfoProvider {
	protected GridView gridView;
	protected int[] iconIds = null ;
	
	ArrayList<HashMap<String,Object>> gridItems = null;
		
	TitleLayout titleLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		
		setContentView(R.layout.more_info);
		
		initTitle();
		initViews();
	}
	
	 /**
	  * Returns null until initTitle has set titleLayout. Otherwise it builds a share item from
	  * InnerPage and replaces its title with the same about-plus-app-name text shown in the title
	  * bar.
	  */
	 @Override
	 public PortalInfo getPortalInfo() {
		   if (titleLayout == null) {
			   return null;
		   }
		   
		   PortalInfo item = InnerPage.buildItem("关于话说");
		   
		   if (item != null) {
			   item.title = "关于"+getString(R.string.app_name);
		   }
		   
		   return item ;
	   }
	
	void initTitle() {
		 titleLayout =  (TitleLayout)this.findViewById(R.id.title_area);
		 titleLayout.setTitle("关于"+getString(R.string.app_name));
		 
		 titleLayout.setShareListener(this);
		 
		 titleLayout.showButtons(true, true, false);
	 }

	void initViews() {
		gridView = (GridView) findViewById(R.id.more_gridview);
		initGrid();
		
		// Scrolls to the top and gives focus to the about label, so initial focus is not left on
		// another view such as the grid.
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollView.scrollTo(0,0);
		
		View view = findViewById(R.id.about_label);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
	
	void initGrid() {
		gridItems = new ArrayList<HashMap<String,Object>>();
		
		
		// titles and iconIds are parallel: entry i of each forms grid cell i, and the click
		// handler depends on this order (0 share with friends through 5 user agreement). The loop
		// runs over iconIds.length, so titles must be at least as long.
		String[] titles = new String [] {
				"推荐给朋友", 
				"推荐给商家",
				"个人中心",
				"线上反馈",
				"手动更新",
				"用户协议"
				
		};
		
		iconIds = new int[] {
				R.drawable.about_friends ,
				R.drawable.about_shangjia ,
				R.drawable.about_centre ,
				R.drawable.about_guanyu ,
				R.drawable.about_gengxin ,
				R.drawable.about_user_protocol
				
		};
		
		for (int i = 0; i < iconIds.length; i++) {
			HashMap<String, Object> map = new HashMap<String , Object> ();
			
			map.put("img", iconIds[i]);
			map.put("title", titles[i]);
			
			gridItems.add(map);
		}
		
		// A trailing map with no img or title fills a seventh cell. Its position 6 matches no
		// branch in the click handler, so tapping it does nothing.
		HashMap<String, Object> map = new HashMap<String , Object> ();
		gridItems.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this,
				                      gridItems,
		                                R.layout.more_op_grid_item , 
		                                new String[]{"img" , "title"},
		                                new int[]{R.id.img , R.id.title}
		);
		
		
		
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new GridItemClickListener());
		
	}
	
	/**
	 * Decodes a drawable, writes it as a quality-100 JPEG to a new temp file under the tmp_img
	 * subpath, and returns that file's Uri. Returns null if decoding fails, if no directory is
	 * available (with an SD-card toast), or on any I/O error (with a toast carrying the message).
	 */
	Uri iconToTempUri(int resId) {
		
		Bitmap bit = BitmapFactory.decodeResource(this.getResources(), resId);
		
		if (bit == null) {
			return null ;
		}

		Uri imageUri = null ;
		try {
			String dirStr = FileHelper.getInstance(this).getDistrictSubPath("tmp_img");

			   if (dirStr == null ) {
				   Toast.makeText(this, "创建临时图片文件失败，请检测SD卡是否挂载！", Toast.LENGTH_SHORT).show();
				   return null ;
			   } else {
				   
					File tmp = File.createTempFile("tmp_"+System.currentTimeMillis(), ".jpg", new File(dirStr));
					
					FileOutputStream ops = new FileOutputStream(tmp);
					
					bit.compress(Bitmap.CompressFormat.JPEG, 100, ops);
					ops.close();
					
					imageUri = Uri.fromFile(tmp);
						
			   }

		} catch (Exception e) {
			Logger.log(TAG, ""+e.getLocalizedMessage());
			Toast.makeText(this, "压缩图片失败，原因："+(e!=null? e.getLocalizedMessage() : "null"), Toast.LENGTH_SHORT).show();
			return null;
		}
		
		return imageUri ;
	}
	
	class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent,
				                View view, 
				                int position, 
				                long id) {
			
			// Each branch is a separate if on one position value, so at most one runs per tap.
			if (position == 0) {
				// Sends the share_friend_info text as plain text through a chooser, letting the
				// user pick the target app.
				String shareBody = getResources().
						getString(R.string.share_friend_info);
				
				 Intent intent=new Intent(android.content.Intent.ACTION_SEND);
				  intent.setType("text/plain"); // 纯文本
				  intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "话说是个不错的应用，分享给朋友哦");
				  
				  
				  intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					
				  iconToTempUri(R.drawable.ic_launcher);
				  
				  intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				  
				  startActivity(Intent.createChooser(intent, "分享给朋友"));
			} 
			
			if (position == 1) {
				// Same as position 0, but with the share_shop_info text and the shop chooser
				// title.
				String shopShare = getResources().
						getString(R.string.share_shop_info);
				 Intent intent=new Intent(android.content.Intent.ACTION_SEND);
				  intent.setType("text/plain"); // 纯文本
				  
					 iconToTempUri(R.drawable.ic_launcher);
				  
				  intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "话说是个不错的应用，分享给朋友哦");
				  
				  intent.putExtra(android.content.Intent.EXTRA_TEXT, shopShare);
					
				  
				  startActivity(Intent.createChooser(intent, "分享给商家"));
			} 
			
			
			//线上反馈
			if (position == 3) {
				// Opens the feedback chat in UserMsgActivity with a fixed uid and name in the
				// extras.
				Intent uIntent = new Intent (MoreInfoActivity.this,
						              UserMsgActivity.class);
				uIntent.putExtra("uid", "80006");
				uIntent.putExtra("name", "客服");
				
				startActivity(uIntent);
			} 
			
			//个人中心
			if (position == 2) {
				Intent iIntent = new Intent (MoreInfoActivity.this,
						UserHomeActivity.class);
				startActivity(iIntent);
				
			} 
			
			//手动更新
			if (position == 4) {
				// Builds a fresh PrefStore and HttpAsyncClient on every tap and starts an
				// UpdateDialog version check.
				new UpdateDialog(new HttpAsyncClient(new PrefStore(MoreInfoActivity.this))).checkVersion(0);
			} 
			
			//用户协议
			if (position == 5) {
				// Shows the user-agreement tips and text from string resources through the shared
				// DialogHelper.
				DialogHelper.getInstance(MoreInfoActivity.this).showTipsDialog(
						MoreInfoActivity.this.getString(R.string.huashuo_user_protocol_tips), 
						"0",
						MoreInfoActivity.this.getString(R.string.huashuo_user_protocol));
			}
			
					                	
		}
		
	}
	
}
