/*
 * Runs in the background, polling a server for new shop chat messages and order replies for the
 * current phone user and turning them into system notifications. onCreate prepares one shared
 * Notification template, the stores and the user id. It then starts a one-shot sync and a thread
 * that repeats the sync every ten minutes until onDestroy interrupts it. Each sync keeps a
 * watermark in PrefStore ("max_msgid" for messages, "last_order_time" for orders), sends it with
 * the request and saves the largest value seen. Before each notify call a create…Intent method
 * must set pendingIntent for the next notification to carry, and notifyId cycles through 0 to 9999
 * so that posted notifications keep distinct ids.
 */
package selnotia.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import selnotia.basic.ImActivity;
import selnotia.basic.MyOrderInfoActivity;
import selnotia.store.PrefStore;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.MsgRecord;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.net.HttpJsonClient2;
import selnotia.net.ServicePathManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgCenterService extends SelnotiaBaseService {


	public static String TAG = "MsgCenterService - TAG";

	public static int counter = 0;
	
	
	
	protected NotificationManager notificationManager = null;
	protected PendingIntent pendingIntent = null;
	protected Notification notification = null;
	
	
	protected Intent orderIntent = null;
	
	
	
	/**
	 * Id of the last posted notification, kept between 0 and 9999; both create…Intent methods use
	 * the value the next notify will take as their request code.
	 */
	protected int notifyId = 0;
	
	
	PrefStore prefStore = null;
	
	String phoneUid = null;
	String startSessionId = null;
	
	int  minPollMs = 5000;
	int  maxPollMs = 300000;
	
	HttpAsyncClient httpClient = null;
	
	int retryDelayMs = 5000;
	
	int timeoutMs = 5000;
	
	int refreshIntervalMs = 1800000;
	
	String lastShopId = null;
	
	SelnotiaApplication app = null;

	PeriodicSyncThread syncThread = null;
	

	public IBinder onBind(Intent intent) {
		
		Logger.log(TAG, "into onBind");
	
		return null;
	
	}

	
	
	/**
	 * Fills phoneUid from the stored "ibg_udid" only when no user id is set yet and the stored
	 * value is numeric; an id already set by onCreate or onStart is kept.
	 */
	void loadPhoneUid() {
		if ( phoneUid == null ) {
		
			String phoneUid_ = prefStore.getValue("ibg_udid");
			
			if ( phoneUid_ != null &&  StringUtil.isNumeric(phoneUid_) ) {
				phoneUid = phoneUid_;
			}
		}
	}
	
	
	
	
	public void onCreate() {
		
		super.onCreate();
		
		
		Logger.log(TAG, "into onCreate");
		
		initNotification();
		
		// super.onCreate has already loaded udid and the session id from the base class's own
		// PrefStore, and the sync requests send those along.
		prefStore = prefStore == null ? new PrefStore(this) : prefStore;
		
		httpClient = new HttpAsyncClient(prefStore);
		
		
		// The application-wide "phone_uid" is accepted only when numeric; otherwise phoneUid stays
		// null until loadPhoneUid or onStart supplies one.
		Object phone_uid_ = ( (SelnotiaApplication)getApplication() ).getValue("phone_uid");
		
		if ( phone_uid_ != null && !StringUtil.isNumeric( (String)phone_uid_) )  {
			phone_uid_ = null;
		}
		
		
		phoneUid = phone_uid_ != null ? (String)phone_uid_ : null;
		
		
		app = (SelnotiaApplication)getApplication();
		
		// The one-shot thread syncs right away, because the periodic thread sleeps before its
		// first round.
		syncThread = new PeriodicSyncThread();
		syncThread.start();
		
		new OneShotSyncThread().start();
		
		
	}
	
	
	
	
	public void onDestroy(){
		
		Logger.log(TAG, "into onDestroy!");
	
		// Ends the periodic thread by interrupting its sleep.
		syncThread.interrupt();
	
		super.onDestroy();
	
	}
	
	
	public void onStart(Intent intent,int startId) {
		
		Logger.log(TAG, "into onStart");

		// Intents carrying an "op" extra leave the user and session ids untouched.
		if ( intent != null &&  intent.getStringExtra("op") == null) {
			
			
			String phoneUid_ = intent.getStringExtra("phone_uid");
			
			if ( phoneUid_ != null ) {
				
				// A non-numeric id keeps the previous phoneUid, but the session id is still taken
				// from this intent.
				phoneUid =  ( !StringUtil.isNumeric(phoneUid_) ) ? phoneUid : phoneUid_;
				
				Logger.log(TAG, "onStart-intent-shopid:" + phoneUid);
				startSessionId = intent.getStringExtra("session_id");

			}	
		}
	}
	
	
	
	

	
	/**
	 * Builds the single Notification reused for every alert: green LED 300 ms on and 1000 ms off,
	 * default sound, and a vibration pattern that starts at once, vibrates 100 ms, pauses 200 ms
	 * and vibrates 300 ms. Each sync only changes its text and intent before posting.
	 */
	protected void initNotification(){
		
		String tickText = "新订单提醒";                                                  
        int icon = R.drawable.ic_launcher;
        
        long when = System.currentTimeMillis(); 
        
        notificationManager=(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        notification = new Notification(icon, tickText, when);
        
        
        notification.ledARGB=Color.GREEN;
        notification.ledOffMS=1000; 
        notification.ledOnMS=300; 

        notification.defaults|=Notification.DEFAULT_LIGHTS;                  
        notification.flags |= Notification.FLAG_SHOW_LIGHTS                   
                | Notification.FLAG_AUTO_CANCEL                                    
                | Notification.FLAG_ONLY_ALERT_ONCE;                                   

        notification.defaults|=Notification.DEFAULT_SOUND;
        notification.defaults|=Notification.DEFAULT_VIBRATE;
        notification.vibrate = new long[] {0, 100, 200, 300};
	}
	
	
	
	public void createShopImIntent(String shopId,String phoneUid,String msg) {
		
		Intent shopImIntent = new Intent(this,ImActivity.class);
		shopImIntent.putExtra("shop_id", shopId);
		shopImIntent.putExtra("phone_uid", phoneUid);
		shopImIntent.putExtra("msg", msg);
		shopImIntent.putExtra("notify", true);
		
		
		
		// Request code example: with notifyId at 41 it is 42, the id the notification will get,
		// and at 9999 it wraps to 0. A distinct code per notification keeps FLAG_UPDATE_CURRENT
		// from rewriting the intent of an earlier one.
		this.pendingIntent = PendingIntent.getActivity
		    	(getApplicationContext(), (notifyId+1)%10000, 
		    			shopImIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
		
		
		return ;
	
	}
	
	
	
	
	
	
	public void createOrderIntent(String shopId,String orderId) {
		
		this.orderIntent = new Intent(this,MyOrderInfoActivity.class);
		
		this.orderIntent.putExtra("shop_id", shopId);
		this.orderIntent.putExtra("order_id", orderId);
		this.orderIntent.putExtra("notify", true);
		
		this.pendingIntent = PendingIntent.getActivity
		    	(getApplicationContext(), (notifyId+1)%10000, 
		    			this.orderIntent,
		    			PendingIntent.FLAG_UPDATE_CURRENT);  
		
		
		return ;
	
	}
	
	
	
	
	
	/**
	 * Sends a shop message either to an open chat screen or to a notification; nothing happens for
	 * a null message or while no user id is known.
	 */
	public void notifyShopMessage(String msg,String shopId) {
		
		if ( msg == null ) {
			return;
		}
		
		
		if ( phoneUid == null  ) {
			return ;
		}
		
		try {
			
			// the shop chat screen is open: hand the message over to it
			String uiExist = (String) app.getValue("shop_im:"+phoneUid) ;
			
			
			if ( uiExist != null ) {
				Logger.log(TAG, "into HandleShopImMsg-uiExist");
						Intent intent = new Intent(
								"com.selnotia.user.shop_im_msg");

						intent.putExtra("shop_id",
								shopId);
						intent.putExtra("phone_uid", phoneUid);

						intent.putExtra("msg", msg);

						// Only the broadcast is sent in this case; no notification is posted.
						sendBroadcast(intent);
			}
			else {
				
				Logger.log(TAG, "into notification");
				// pendingIntent has to be set here before setLatestEventInfo reads it below.
				createShopImIntent(shopId, phoneUid, msg);
				// Non-blocking lookup: a shop not yet cached gives null now while its info is
				// fetched in the background, so the label falls back to the shop id. Later
				// messages from that shop can then show the name.
				String shopName = getShopName(shopId, false);
				shopName = shopName == null ? ("商家(ID:"+shopId+")") : shopName;
				String tipMsg = "来自"+shopName+"的消息："+msg;
				
				notification.setLatestEventInfo(getApplicationContext(), "商家信息",tipMsg,
		    			pendingIntent);
				notification.tickerText="商家信息";
				
				// Raised only after the intent was built with (notifyId+1)%10000, so the posted id
				// matches its request code.
				notifyId = (notifyId+1)%10000;
				notificationManager.notify(notifyId,notification);
			}
			
		} catch (Exception e) {
			Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
		}
	
	}
	
	
	
	/**
	 * Fetches messages newer than the stored "max_msgid" watermark for the current user and
	 * notifies for those sent by shops. Any exception, from the request or from a missing JSON
	 * field, is logged in the catch and leaves the watermark unchanged, so the same range is
	 * requested again on the next round.
	 */
	public void syncMessages() {
		
		
		
		
		loadPhoneUid();
		
		
		if ( phoneUid == null ) {
			Logger.log(TAG, "recv-msg,but phone_uid="+phoneUid);
			return;
		}
		
		
		// The stored string is sent unchanged as min_msgid, null included; only the local maximum
		// is parsed, starting at 0 when the value isn't numeric.
		String msgId = prefStore.getValue("max_msgid");
		
		
		
		
		try {
		int maxMsgId = 0;
		if ( StringUtil.isNumeric(msgId) ) {
			
			maxMsgId = Integer.parseInt(msgId);
			
		}
		
		
		String getUserMsgUrl_ = (new ServicePathManager(this)).buildUrl(R.string.get_user_msg_url);
		
		JSONObject messageList =  HttpJsonClient2.request( getUserMsgUrl_,
				"phone_uid", phoneUid, "min_msgid", msgId,
				"s_id",startSessionId, "s_udid",udid);
		 
		Logger.log(TAG, "rev-msg-json-ret:"+messageList);
		
		if( messageList == null ) {
			
			return;
		}
		
		
		
		boolean ret = messageList.getBoolean("ret");
		
		if ( ret ) {
			
			// Records which shops already produced a notification; it is created anew on each
			// call, so every round can notify a shop again.
			MsgRecord shopIdStore = new MsgRecord();
			
			JSONArray msgList = messageList.getJSONArray("list");
			
			Logger.log(TAG, "list-size:" + (msgList!=null?msgList.length():0) );
			
			if ( msgList != null && msgList.length() > 0 ) {
				
				// Walks the list from last element to first; the maximum is taken over all
				// elements, so the order doesn't change the saved watermark. Example: stored 120
				// and ids 125, 123, 130 give 130.
				for( int i=msgList.length()-1;i>=0;i-- ) {
					
					JSONObject msgObj = msgList.getJSONObject(i);
					
					if ( msgObj != null ) {
						
						String msgId_ = msgObj.getString("msg_id");
						
						int maxMsgId_ = StringUtil.isNumeric(msgId_) ? Integer.parseInt(msgId_) : 0;
						
						maxMsgId = maxMsgId < maxMsgId_ ? maxMsgId_ : maxMsgId;
						
						String msg = msgObj.getString("msg");
						String msgFrom = msgObj.getString("from"); 
						String saveTime = msgObj.getString("save_time"); 
						String shopId = msgObj.getString("shop_id");
						
						
						
						if ( !prefStore.hasValue(msgId_) ) {
						}
						
						if ( msgFrom.equals("shop") ) {
							
							// only one notification per shop in this batch
							if ( shopIdStore.get(shopId) == null ) {
								
								shopIdStore.put(shopId,"");
								
								
								Logger.log(TAG, "shop_id:" + shopId );
								
								notifyShopMessage(msg,shopId);
							}
							
						}
						
						
					}
					
					
				}
				
			}
			
			
			// Written whenever ret is true, even for an empty list.
			prefStore.put("max_msgid", "" + maxMsgId, "");
		}
		
		
		} catch (Exception e) {
			
			Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
		}
		
		
	}
	
	
	
	
	/**
	 * Polls orders the same way, keyed on the "last_order_time" watermark, but posts one
	 * notification per order and never checks for an open screen. reply_time is read as an int to
	 * raise the watermark, and a missing or non-integer field throws into the catch, which leaves
	 * the watermark where it was.
	 */
	void syncOrders() {
		
		String lastSyncTime = prefStore.getValue("last_order_time");
		
		try {
			int lastOrderTime = 0;
			if ( StringUtil.isNumeric(lastSyncTime) ) {
				
				lastOrderTime = Integer.parseInt(lastSyncTime);
				
			}

			
			String getLastOrderUrl = (new ServicePathManager(this)).buildUrl(R.string.get_last_order_url);
			
			
			loadPhoneUid();
			
			JSONObject orderList =  HttpJsonClient2.request( getLastOrderUrl,
					"phone_uid", phoneUid, "last_time", lastSyncTime,
					"s_id",startSessionId, "s_udid",udid);  
			
			Logger.log(TAG, "rev-"+phoneUid+"-order-ret-json:"+orderList);
			
			if( orderList == null ) {
				
				return;
			}
			
			
			boolean ret = orderList.getBoolean("ret");
			
			if ( ret ) {
				
				JSONArray msgList = orderList.getJSONArray("list");
				
				Logger.log(TAG, "list-size:"+ ( msgList!=null?msgList.length():0 )  );
				
				if ( msgList != null && msgList.length() > 0 ) {
					
					for( int i=msgList.length()-1;i>=0;i-- ) {
						
						JSONObject msgObj = msgList.getJSONObject(i);
						
						if ( msgObj != null ) {
							
							String orderId = msgObj.getString("order_id");
							
							String replyTime = msgObj.getString("reply_time");
							String shopId = msgObj.getString("shop_id");
							
							int orderTime_ = msgObj.getInt("reply_time");
							
							
							lastOrderTime = lastOrderTime < orderTime_ ? orderTime_ : lastOrderTime;
							
							String desc = "";
							
							// The refuse flag picks between refused and accepted wording for the
							// text.
							if ( msgObj.getBoolean("refuse") == true ) {
								desc = "拒绝了";
							}
							else {
								desc = "接受了";
							}
							
							
							
							// Sets pendingIntent for the notification posted below, so it must
							// come before setLatestEventInfo.
							createOrderIntent(shopId,orderId);
							
							
							String msg = msgObj.getString("user") + "：" 
							             + "商家“"+msgObj.getString("shop_name") + "”"
										 + desc + "您的￥" +msgObj.getString("money") + "订单";
							
							
							notification.setLatestEventInfo(getApplicationContext(), "订单状态提醒",
									msg,pendingIntent);
			                notification.tickerText="订单状态提醒";
							
							
							notifyId = (notifyId+1)%10000;
							notificationManager.notify(notifyId,notification);
							
							
						}
		
						
					}
					
				}
				
				
				prefStore.put("last_order_time", ""+lastOrderTime, "");
					
			}

			
			} catch (Exception e) {
				Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
			}
		
	}
	
	
	
	
	
	
	
	
	/**
	 * Sleeps ten minutes (600000 ms) before each sync round, then syncs messages and then orders.
	 */
	class PeriodicSyncThread extends Thread{
		
		
		public void run(){
			
			while( true ) {
				
				try {
					Thread.sleep(600000L);
				} catch (Exception e) {
					// interrupted by onDestroy: the polling ends
					return;
				}
				
				syncMessages();
				
				syncOrders();
			}
			
			
			
			
		}
		
	}
	
	
	
	
	/**
	 * Runs one sync round right after the service is created.
	 */
	class OneShotSyncThread extends Thread{
		
		
		public void run(){
			
			syncMessages();
			
			syncOrders();
			
			
		}
		
	}
	
}
