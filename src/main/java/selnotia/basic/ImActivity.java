/*
 * Runs a chat screen between this device's user and one shop, keyed on shop_id from the intent and
 * the inherited udid. showMsgHistory rebuilds the page from PrefStore when the screen starts. It
 * rebuilds it again whenever a com.selnotia.user.shop_im_msg broadcast names the same shop,
 * drawing each message as HTML in a WebView. sendMsg stores the text as from user and hands a JSON
 * payload to SelnotiaMsgService. The application value shop_im:<phoneUid> is set to yes once
 * history is shown and cleared in onDestroy.
 */
package selnotia.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import selnotia.global.SelnotiaApplication;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.MsgRecord;
import selnotia.log.TimeUtil;
import selnotia.tcp.SelnotiaMsgService;

import java.util.Vector;

import org.json.JSONObject;

public class ImActivity extends SelnotiaBaseActivity {
	
	public static String TAG = "ImActivity-TAG";
	
	protected Intent intent = null;
	protected WebView webView = null;
	
	/**
	 * htmlBody gains one div per message; every WebView load uses htmlHead plus the whole
	 * htmlBody, and no closing tags are added.
	 */
	protected String htmlHead = "<html><body>";
	protected String htmlBody = "";
	
	int maxHistory = 20;
	
	protected EditText msgInput = null ;
	
	
	BroadcastReceiver msgReceiver = new MsgReceiver();
		

	selnotia.store.PrefStore dbHelper = null;
	
	String shopId = null;
	String phoneUid = null;
	
	SelnotiaApplication app = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(   
                WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);           
		setContentView(R.layout.im_main);
		
		intent = this.getIntent();
		shopId = intent.getStringExtra("shop_id");
		phoneUid = intent.getStringExtra("phone_uid");
		
		// Overwrites the phone_uid extra with the inherited udid, so the extra has no effect; this
		// value keys the store lookups, the app value and the service extras.
		phoneUid = udid ;
		
		msgInput = (EditText)findViewById(R.id.editMsg);
		
		webView = (WebView)findViewById(R.id.webView);
		
		webView.loadDataWithBaseURL(null, htmlHead + htmlBody, "text/html", "utf-8", null);
		
		
		dbHelper = new selnotia.store.PrefStore(this);
		bindSendButton();
		app = (SelnotiaApplication) getApplication();
		
		
		
		this.registerMsgReceiver();
		this.showMsgHistory(intent);
		// 让消息服务知道是谁在和商家对话
		startService(new Intent(this, SelnotiaMsgService.class).putExtra("phone_uid", phoneUid));
		
	}
	
	protected void bindSendButton() {
		((Button)(findViewById(R.id.sendMsg))).setOnClickListener(new SendClickListener(this));
	}
	
	void registerMsgReceiver () {
		IntentFilter intentFilter = new IntentFilter("com.selnotia.user.shop_im_msg");
		this.registerReceiver(msgReceiver ,intentFilter);
	}

	
	
	
	@Override
	public void onDestroy() {
		// Clears the value set by showMsgHistory and unregisters the receiver registered in
		// onCreate, before the superclass teardown.
		app.setValue("shop_im:" + phoneUid, null);
		this.unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	/**
	 * from doubles as the CSS text-align value. left puts the time before the text in black;
	 * anything else puts it after the text in blue. send_time is in seconds, so 1000 becomes
	 * 1000000 ms, and a null or non-numeric value makes parseLong throw. The text is HTML-escaped,
	 * and a null msg shows as null.
	 */
	void appendMsg (String msg , String from ,String send_time) {
		if (from == null ) {
			return ;
		}
		
		String timeStr = TimeUtil.formatTime(Long.parseLong(send_time)*1000);
		String showMsg = TextUtils.htmlEncode(String.valueOf(msg));
		
		if (from.equals("left")) {
			showMsg = "["+timeStr+"]" + showMsg ;
		} else {
			showMsg = showMsg + "["+timeStr+"]" ;
		}
		
		
		String color = "#000000";
		if (from.equals("left")) {
			color = "#000000";
		} else {
			color = "blue";
		}
		

		htmlBody = htmlBody + "<div style='width:100%;text-align:"+from+";color:"+color+"'>"+showMsg+"</div>";
		// Reloads the full page on every call, so replaying n records loads it n times; the input
		// box is cleared each time too.
		webView.loadDataWithBaseURL(null, htmlHead + htmlBody, "text/html", "utf-8", null);
		
		msgInput.setText("");
	}
	
	
	/**
	 * Returns false with a toast on empty input or on any exception while building and
	 * dispatching. The message is not drawn here; it appears only when showMsgHistory rebuilds the
	 * page from the store.
	 */
	boolean sendMsg(String msg) {
		
		boolean ret = false;
		

		if (msg == null || msg.length() == 0) {
			Toast.makeText(this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
			return false ;
		}
		
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("msg", msg);
			jobj.put("shop_id", ""+shopId);
			jobj.put("phone_uid", phoneUid);
			
			jobj.put("kind", "shop_im");
			
			jobj.put("to", "client");
			
			// Stored with from user, which showMsgHistory turns into right alignment.
			dbHelper.saveMessage(shopId, phoneUid, msg, "user", "", "");
			
		      Intent service = new Intent(this, SelnotiaMsgService.class);
		      
		      service.putExtra("json", jobj.toString());
		      service.putExtra("op", "shop_im_send");
		      
		      startService(service);
		      
		      ret = true;
			
		} catch (Exception e ) {
			Toast.makeText(this, "发送失败，原因：系统繁忙！", Toast.LENGTH_SHORT).show();
			Logger.log(TAG, e.getLocalizedMessage());
		}
		
		return ret ;
		
	}
	
	
	
  class MsgReceiver extends BroadcastReceiver {



	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log(TAG, "into BroadcastReceiver-onReceive");

		String shop_id = intent.getStringExtra("shop_id");
		// Broadcasts for other shops are ignored; showMsgHistory only checks the passed intent for
		// null.
		if (shopId.equals(shop_id)) {
			showMsgHistory(intent);
		}
		
	}
	  
  }

  void showMsgHistory(Intent intent) {
	  Logger.log(TAG, "into recvMsg,intent="+intent);
	  
	  if (intent != null ) {
		  app.setValue("shop_im:" + phoneUid, "yes");
		  // Resetting htmlBody before the replay makes each call redraw the whole list instead of
		  // appending duplicates.
		  this.htmlBody = "";
		  Vector<MsgRecord> msgLst = this.dbHelper .getMsgList(shopId, phoneUid,0, 20);
		  Logger.log(TAG, "msg-list-size:"+(msgLst!=null? msgLst.size() : 0));
		  
		  if (msgLst!=null && msgLst.size() > 0) {
			  for (int i = 0; i < msgLst.size(); i++) {
				  MsgRecord rec = msgLst.get(i);
				  
				  if (rec != null) {
					  String from = rec.get("from");
					  
					  String align = "left";
					  
					  // Only records from user go right; any other or missing from value goes
					  // left.
					  if (from != null && from.equals("user")) {
						  align = "right";
					  }

					  appendMsg(rec.get("msg"), align, rec.get("save_time"));
				  }
			  }
			  
		  }

		  
		  
	  }
  }
	
  	
}
