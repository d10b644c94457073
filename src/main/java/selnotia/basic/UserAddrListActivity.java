/*
 * Lists the user's saved delivery addresses and lets the user pick one, add one or delete one.
 * onCreate binds views and loads only when checkLogin passes; otherwise a register/login dialog
 * appears. loadAddresses posts phone_uid asynchronously, and showAddresses turns the reply in
 * result into AddressItems, marking the one whose addr_id matches the stored p-user-addrid.
 * Picking an item writes the p-user-* preferences and finishes. Deleting calls the server on a
 * background thread and applies the outcome on the UI thread through handler. udid, serverConfig,
 * dbHelper and sessionId come from the base class.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.adapter.AddressItem;
import selnotia.adapter.UserAddrAdapter;
import selnotia.net.HttpAsyncClient;
import selnotia.net.HttpJsonClient2;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.log.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAddrListActivity extends SelnotiaBaseListActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	public static String TAG = "UserAddrListActivity-TAG";

	protected Intent intent = null;
	
	private ListView listView;
	private UserAddrAdapter adapter;
	private List<AddressItem> addrList;
	TextView addNewText = null;
	View addNewImg = null;

	LinearLayout loadingLayout = null;
	TextView loadText = null;
	
	View resultView = null;
	TextView retInfoView = null;

	View refreshButton = null;
	
	/**
	 * Set when a load is posted, and it stops further calls from posting again while it is true.
	 */
	boolean loading = false;
	
	JSONObject result = null;
	
	PrefStore prefs = null;
	
	protected View.OnClickListener addClickListener =
			new AddClickListener(this);
	
	/**
	 * Created during construction on the main thread, so runnables posted to it from the delete
	 * thread run on the UI thread.
	 */
	final Handler handler = new Handler();
	final Runnable runnable = new AddrLoadRunnable(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_addr_list);

		prefs = new PrefStore(this);
		intent = this.getIntent();
		
		bindViews();
		if(checkLogin())
			loadAddresses();
	}

	void bindViews() {
		
			listView = getListView();
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);
			
			loadingLayout = (LinearLayout)findViewById(R.id.loading);

			loadText = (TextView) findViewById(R.id.loadText);

			resultView = findViewById(R.id.load_result);

			retInfoView = (TextView) findViewById(R.id.ret_info);

			refreshButton = findViewById(R.id.refresh);
			refreshButton.setOnClickListener(new AddrListRefreshClickListener(this));

			addNewText = (TextView)findViewById(R.id.add_new_address);
			addNewImg = findViewById(R.id.add_new_addr_img);
			
			// Wraps the label's own text in <u> so Html.fromHtml renders it underlined.
			addNewText.setText(Html.fromHtml("<u>"+addNewText.getText()+"</u>"));
			
			addNewText.setOnClickListener(addClickListener);
			addNewImg.setOnClickListener(addClickListener);
	}

	/**
	 * Also loads udid for later requests. It passes when login_phone is stored and udid is either
	 * absent or equal to it. Otherwise it shows the dialog and returns false, and onCreate then
	 * skips loading.
	 */
	boolean checkLogin(){
		boolean ret = false;
		
		this.udid= prefs.getValue("ibg_udid");
		String logged_phone = prefs.getValue("login_phone");
		
		if(logged_phone!=null  
				&& (this.udid == null 
					|| logged_phone.equals(this.udid) )
					)
			 ret = true;
		else {
				new AlertDialog.Builder(this).setTitle("您未登录帐户").setMessage("1、您已经注册周百通，请登录。\n"+
						"2、未注册帐户，请花1分钟即可完成注册。\n"+"\n周百通，周边生活百事通，你的生活管家。欢迎你注册周百通帐号！")
		        .setPositiveButton("注册", new PositiveClickListener(this)).setNeutralButton("登录", new NeutralClickListener(this)).setNegativeButton("取消",new NegativeClickListener(this)).create().show();
		    
		}
		
		return ret;
	}
	
	
	
	
	
	/**
	 * Only request code 1 with edit=true finishes this screen as well. UserAddrInfoActivity
	 * returns that after a save, and this screen passes select=true up to its own caller. A null
	 * data intent is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null) {
				Logger.log("dbg", "onActivityResult: req:"+requestCode+" ret:"+resultCode+" intent:"+data);
				if(requestCode == 1) {
					if(data.getBooleanExtra("edit", false)){
						Intent data2=new Intent();
						data2.putExtra("select", true);
						setResult(RESULT_CANCELED, data2);
						this.finish();
					}
				}
		}
	}

	/**
	 * Every pause sets select=true as the result. The caller gets it even when the user leaves
	 * without picking, and later setResult calls replace it.
	 */
	@Override
	public void onPause() {  
	    Logger.log(TAG, "into onPause");  
	    Intent data2=new Intent();
		data2.putExtra("select", true);
		setResult(RESULT_CANCELED, data2);
	    super.onPause();  
	}  
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Out-of-range positions or a missing list are ignored. Otherwise the item is copied into the
	 * same p-user-* keys that UserAddrInfoActivity writes on a save.
	 */
	public void selectAddress(int position) {
		if (position >= 0 && addrList != null && position < addrList.size()) {
			AddressItem a = addrList.get(position);
			prefs.put("p-user-name", a.getName(), "");
			prefs.put("p-user-phone", a.getPhone(), "");
			prefs.put("p-user-address", a.getAddress(), "");
			prefs.put("p-user-addrid", a.getAddrId(), "");
			Intent data2=new Intent();
			data2.putExtra("select", true);
			setResult(RESULT_CANCELED, data2);
			Toast.makeText(this, "你已经选择了收货人地址信息",
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		selectAddress(position);
		// The row's radio button is checked even though selectAddress has already called finish.
		RadioButton radio = (RadioButton)v.findViewById(R.id.select_btn);
		radio.setChecked(true);
	}

	/**
	 * Each call builds a fresh list and adapter, so an empty "list" still replaces the old rows. A
	 * failed "ret" shows the error panel. On an exception, such as a missing key, the loading
	 * spinner stays visible.
	 */
	public void showAddresses() {
		if (result != null) {
			try {
					String selectAddrId = prefs.getValue("p-user-addrid");
					if (result != null && result.getBoolean("ret")) {
							JSONArray ja = result.getJSONArray("list");
							this.addrList = new LinkedList<AddressItem>();
							if (ja != null && ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject o = ja.getJSONObject(i);
									AddressItem a = new AddressItem();
									String addrId = o.getString("addr_id");
									a.setAddrId(addrId);
									a.setAddress(o.getString("address"));
									a.setName(o.getString("name"));
									a.setPhone(o.getString("phone"));
									// Example: with a stored p-user-addrid equal to the second
									// entry's addr_id, only that item is marked selected.
									if (addrId != null
											&& addrId.equals(selectAddrId))
										a.setSelected(true);
									this.addrList.add(a);
								}
							}
							this.adapter = new UserAddrAdapter(this,this.addrList);		
							this.listView.setAdapter(adapter);	
					} 
					else {
							String msg = result != null ? "原因："
									+ this.result.getString("msg") : "";
							this.retInfoView.setText("云同步收货人地址信息失败！" + msg);
							this.resultView.setVisibility(View.VISIBLE);
					}
					this.loadingLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
			}
		}
	}

	/**
	 * Hides any earlier error panel before showing the spinner, so a retry starts from a clean
	 * state.
	 */
	public void loadAddresses() {
		if (!this.loading) {
				this.loading = true;
				this.loadingLayout.setVisibility(View.VISIBLE);
				this.resultView.setVisibility(View.GONE);
				String url = serverConfig.buildUrl(R.string.get_user_addrs_url);
				Logger.log(TAG, "url:" + url);	
				new HttpAsyncClient(dbHelper).post(url,	new AddrListCallback(this), new Object[]{"phone_uid",this.udid});
		}
	}
	
	/**
	 * Out-of-range positions return at once. The item is captured as a final reference, so
	 * remove(a) deletes that object even if the list has changed by the time the reply arrives.
	 */
	public void deleteAddress(int position){
		if(addrList==null || position < 0 || position >= addrList.size())
			return;
		
		final AddressItem a = addrList.get(position);
		new Thread(new Runnable() {
		public void run() {
		// Blocking request on the new thread. It sends the session id and udid along with the
		// address id.
		final JSONObject result = HttpJsonClient2.request(serverConfig.buildUrl(R.string.del_user_addr_url), 
				"phone_uid",udid,"addr_id",a.getAddrId(),"s_id",sessionId,"s_udid",udid);
		handler.post(new Runnable() {
		public void run() {
		try{
				 if(result!=null && result.getBoolean("ret")){
					 Toast.makeText(UserAddrListActivity.this, "删除收货人地址信息成功", Toast.LENGTH_SHORT).show();
					 addrList.remove(a);
					 adapter.notifyDataSetChanged();
					 // Once the last address is gone, the p-user-* keys are cleared so that no
					 // deleted address stays selected.
					 if(addrList.size()<=0){
						 prefs.remove("p-user-name");
						 prefs.remove("p-user-phone");
						 prefs.remove("p-user-address");
						 prefs.remove("p-user-addrid");
					 }
				 }
				 else 
					 Toast.makeText(UserAddrListActivity.this, "删除收货人地址信息失败！"+
							 (result!=null?("原因:"+result.getString("msg")):""), Toast.LENGTH_SHORT).show();
		}
		catch(Exception e){
			Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
		}
		}
		});
		}
		}).start();
		
	}
	
	/**
	 * The dialog shows the item's name, phone and address, and DeleteClickListener is given the
	 * same position for deleteAddress.
	 */
	public void confirmDelete(int position){
		if(this.addrList!=null){
				AddressItem a = this.addrList.get(position);
				String msg="联系人信息："+a.getName()+","+a.getPhone()+","+a.getAddress();
				new AlertDialog.Builder(this).setTitle("确定删除该收货人信息？").setMessage(msg)
		     .setPositiveButton("确定", new DeleteClickListener(this,position))
		     .setNegativeButton("取消", new DeleteCancelListener(this))
		     .create().show();
		}
	}
}
