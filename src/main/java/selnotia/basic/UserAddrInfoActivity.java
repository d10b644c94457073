/*
 * Collects a new delivery address (name, phone, address) and posts it with the GPS position held
 * by the application. onCreate copies the coordinates, binds views, fills name and phone from
 * preferences and wires the buttons. saveAddress validates the form, blocks a second save and
 * posts asynchronously with SaveCallback. handleSaveResult reads the reply in result: on success
 * it stores the p-user-* preferences and finishes with an "edit" extra, and otherwise it shows an
 * error panel with a retry button. urlBuilder, kvStore, udid and TAG come from
 * SelnotiaBaseActivity.
 */
package selnotia.basic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.global.SelnotiaApplication;
import selnotia.net.HttpAsyncClient;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.log.Validator;
import selnotia.log.Logger;

import org.json.JSONObject;

public class UserAddrInfoActivity extends SelnotiaBaseActivity {

	protected TextView nameView;
	protected TextView phoneView;
	protected TextView addressView;
	
	protected String name;
	protected String phone;
	protected String address;

	protected PrefStore prefs = null;

	protected Intent intent = null;

	/**
	 * Stay 0 unless onCreate copies them. The (Double) casts unbox, so a missing application value
	 * throws NullPointerException.
	 */
	double gpsLng = 0;
	double gpsLat = 0;
	SelnotiaApplication app = null;
	
	LinearLayout loadingLayout = null;
	TextView loadText = null;
	View resultView = null;
	TextView retInfoView = null;

	View refreshButton = null;
	/**
	 * Set when a post starts, and from then on saveAddress returns false without posting again.
	 */
	boolean saving = false;

	/**
	 * The server reply read by handleSaveResult. It uses the keys ret, msg and addr_id.
	 */
	JSONObject result = null;

	final Handler handler = new Handler();
	final Runnable runnable = new SaveResultRunnable(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_addr_info);
		
		app = (SelnotiaApplication)this.getApplication();
		if(app!=null){
			gpsLng = (Double)app.getValue("gps_lng");
			gpsLat = (Double)app.getValue("gps_lat");
		}
		
		prefs = new PrefStore(this);
		intent = this.getIntent();
		
		bindViews();
		fillForm();
		bindButtons();
	}
	
	
	void bindViews(){
		 nameView = (TextView)findViewById(R.id.chenghu);
		 phoneView = (TextView)findViewById(R.id.phone);
		 addressView = (TextView)findViewById(R.id.address);
			
		 loadingLayout = (LinearLayout)findViewById(R.id.loading);
		 loadingLayout.setVisibility(View.GONE);
		 
		 loadText = (TextView)findViewById(R.id.loadText);
		 
		 resultView = findViewById(R.id.load_result);
		 resultView.setVisibility(View.GONE);
		 
		 retInfoView = (TextView)findViewById(R.id.ret_info);
		 
		 refreshButton = findViewById(R.id.refresh);
		 refreshButton.setOnClickListener(new RetrySaveClickListener(this));	 
	}

	
	
	void fillForm(){
		name = prefs.getValue("user-name");
		phone = prefs.getValue("user-phone");
		address = prefs.getValue("user-address");
		// The stored address is overwritten, so the address field always starts empty, while
		// missing name or phone become "".
		address = "";
		
		name = name==null?"":name;
		phone = phone==null?"":phone;
		
		nameView.setText(name);
		phoneView.setText(phone);
		addressView.setText("");
	}
	
	void bindButtons(){
		Button mod = (Button)findViewById(R.id.mod);
		Button cancel = (Button)findViewById(R.id.cancel);
		mod.setOnClickListener(new ModClickListener(this));
		cancel.setOnClickListener(new CancelClickListener(this));
	}
	
	
	/**
	 * Reads the fields back and trims only the phone. It checks the name (at least 2 chars), then
	 * the phone, then the address (at least 3 chars), and the first failure shows a toast.
	 * Example: "Li", a valid phone and "ab" fail only on the address.
	 */
	boolean validateForm(){
		boolean ret = false;
		
		name = nameView.getText().toString();
		phone = phoneView.getText().toString();
		phone = phone!=null?phone.trim():phone;
		address = addressView.getText().toString();
		
		 if(name!=null && name.length()>=2)
			 if(phone !=null && Validator.isPhone(phone))
				 if(address!=null && address.length()>=3)
					 ret = true;
				 else 
					 Toast.makeText(this, "错误的地址信息", Toast.LENGTH_SHORT).show();
			 else
				 Toast.makeText(this, "错误的电话号码", Toast.LENGTH_SHORT).show();
		 else
			 Toast.makeText(this, "错误的称呼", Toast.LENGTH_SHORT).show();
		 
		return ret;
	}
	
	/**
	 * On success the p-user-* keys match those UserAddrListActivity writes when an item is picked.
	 * The "edit" extra makes that list activity finish too when it launched this one with request
	 * code 1.
	 */
	void handleSaveResult(){
		 try{
		   	  if(result != null && result.getBoolean("ret")){
		   		 //保存号码，名字
					prefs.put("p-user-name", this.name,"");
					prefs.put("p-user-phone", this.phone,"");
					prefs.put("p-user-address", this.address,"");
					prefs.put("p-user-addrid", this.result.getString("addr_id"),"");
					Toast.makeText(this, "新增收货人地址成功", Toast.LENGTH_SHORT).show();
					Intent data=new Intent();
					data.putExtra("edit", true);
					setResult(RESULT_CANCELED, data);
					finish();
		   	  }
		   	  else {
		   		  // With a null result the message carries no reason text.
		   		  String msg = result!=null?"原因："+this.result.getString("msg"):"";
		   		  retInfoView.setText("保存收货人地址信息失败！"+msg);
		   		  	resultView.setVisibility(View.VISIBLE);
		   	  }
		   	  loadingLayout.setVisibility(View.GONE);
		   }
		   catch(Exception e){
			   // Any exception, such as a missing addr_id, also shows the error panel and hides
			   // the spinner.
			   Logger.log(TAG, ""+(e!=null?e.getLocalizedMessage():"null")); 
			   retInfoView.setText("保存收货人地址信息失败！");
			   resultView.setVisibility(View.VISIBLE);
			   loadingLayout.setVisibility(View.GONE);
		   }
	}
	
	boolean saveAddress(){
		boolean ret = false;
		
		if(validateForm() && !saving){
			 saving = true;
			 loadingLayout.setVisibility(View.VISIBLE);
			 String url = urlBuilder.buildUrl(R.string.save_user_addr_url);
			 // Parameters are an alternating key/value array, and udid is sent as phone_uid.
			 new HttpAsyncClient(this.kvStore).post(url,  new SaveCallback(this), new Object[]{"phone_uid",this.udid,
					 "name", name,"phone",phone, "address", address,
					 "gps_lat",Double.valueOf(gpsLat),"gps_lng",Double.valueOf(gpsLng)});
			 ret = true;
		}

		return ret;
	}
}
