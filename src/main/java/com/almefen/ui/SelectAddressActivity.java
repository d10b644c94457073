/*
 * Lets the user pick a nearby address. onCreate reads the "address", "gps_lat" and "gps_lng"
 * extras, and initViews wires the list and title and then starts a Baidu place search right away,
 * with the address as the query. AddressSearchCallback receives the response, and showError shows
 * a message in the error area.
 */
package com.almefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.widget.TitleSimpleLayout;
import selnotia.store.PrefStore;
import selnotia.net.HttpAsyncClient;

import java.util.ArrayList;
import java.util.List;

//搜索地址   插入到地址框
public class SelectAddressActivity extends Activity {
	private TextView loadTextView;
	private ProgressBar progressBar;
	private RelativeLayout errorLayout;
	RelativeLayout progressLayout;
	private TextView errorTextView;

	String address;
	double gpsLat,gpsLng;
	
	ListView addressList;
	private LinearLayout selectLayout;
	
	List<AddressItem> addressItems;
	AddressListAdapter addressAdapter;
	
	protected PrefStore prefStore = null;
	protected HttpAsyncClient fetcher = null;
	TitleSimpleLayout titleLayout = null;   
	
	Handler handler = new AddressHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zbt_address);
		Intent intent=getIntent();
		
		address=intent.getStringExtra("address");
		gpsLat=intent.getDoubleExtra("gps_lat", 0.0);
		gpsLng=intent.getDoubleExtra("gps_lng", 0.0);
		initViews();
		Log.e("位置信息",address+"  "+gpsLat+" "+gpsLng);
                               
	}
	
	public void initViews(){
		initTitle();
		
		selectLayout = (LinearLayout)findViewById(R.id.select_address);
		selectLayout.setOnClickListener(new SelectAddressCancelListener(this));
		
		progressLayout=(RelativeLayout) findViewById(R.id.select_address_pro);
		// The progress area is visible from the start because the search begins as soon as the
		// views are set up.
		progressLayout.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar01);
		loadTextView = (TextView) findViewById(R.id.loadText);
		
		errorLayout=(RelativeLayout) findViewById(R.id.select_addr_err_info);
		errorTextView=(TextView) findViewById(R.id.err_text);
		
		
		addressList=(ListView) findViewById(R.id.select_address_list);
		addressList.setOnItemClickListener(new SelectAddressItemClickListener(this));
		addressItems=new ArrayList<AddressItem>();
		// Runs after addressItems is created, so the list exists before any response arrives.
		searchAddress(address, gpsLat, gpsLng);
		
		
		
	}
	
	
	
	
	void initTitle(){
		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("所在位置");
		titleLayout.setButtonsVisible(true, true);
	}
	
	
	
	/**
	 * Creates a new store and client on every call. The query is URI-encoded, so "a b" becomes
	 * "a%20b", and the location is sent as latitude, then longitude. The request asks for up to 20
	 * places sorted by distance.
	 */
	public void searchAddress(String address,double gpsLat,double gpsLng){
		prefStore = new PrefStore(this);
		fetcher = new HttpAsyncClient(prefStore);
		String url="http://api.map.baidu.com/place/v2/search?ak=YOUR_BAIDU_AK&output=json"
				+ "&query=" + Uri.encode(address) 
				+ "&page_size=20" 
				+ "&page_num=0"
				+ "&scope=2"
				+ "&location=" +  gpsLat + "," + gpsLng   
				+ "&filter=sort_name:distance"; 
		fetcher.get(url,new AddressSearchCallback(this, url));          
		
		            
		
	}
   
	

	void showError(String msg) {
		errorTextView.setText(msg);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	   // On back press the activity finishes, and the key event is still passed on to the
	   // superclass.
	   if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
	   {
		   finish();
	   }
	   return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Calls finish() before the superclass teardown.
		finish();
		super.onDestroy();
	}    
	
	
	
}
