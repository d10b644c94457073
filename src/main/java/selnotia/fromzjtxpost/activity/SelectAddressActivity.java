/*
 * Shows the address list held in AppCache.addressList in a ListView under a titled bar; row taps
 * go to SelectAddressItemClickListener, and Back closes the screen.
 */
package selnotia.fromzjtxpost.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import selnotia.fromzjtxpost.AddressInfo;
import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.adapter.AddressAdapter;
import selnotia.koudaits.R;
import selnotia.widget.TitleSimpleLayout;

import java.util.List;

/**
 * 选择地址的界面
 */
public class SelectAddressActivity extends Activity{
	
	//地址列表
	private List<AddressInfo> addresses;
	//地址适配器
	private AddressAdapter addressAdapter;
	//地址控件
	private ListView addressList;
	TitleSimpleLayout titleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_select_address);
		// The adapter is given the AppCache list itself, so it shows whatever that shared list
		// holds when the screen is built.
		addresses = AppCache.addressList;
		titleLayout = (TitleSimpleLayout )findViewById(R.id.title_area);

		titleLayout.setTitle(getResources().getString(R.string.post_chose_address));
		
		addressList = (ListView) findViewById(R.id.select_address_list);
		addressList.setOnItemClickListener(new SelectAddressItemClickListener(this));
		addressAdapter = new AddressAdapter(this,addresses);;
		addressList.setAdapter(addressAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// finish runs on the down event of Back, and the key is still passed on to the
			// superclass afterwards.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
			}
			break;
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
}
