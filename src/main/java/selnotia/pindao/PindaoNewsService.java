/*
 * Runs in the background, restarts itself every half hour through AlarmManager, and posts
 * status-bar notifications about new feeds and about friend requests and private messages.
 * onCreate registers the repeating alarm, and each onStart schedules InitTask one second later.
 * prefs supplies the user id, name and icon id, and imageLoader supplies the cached icon; both
 * must be set before the notify and status methods run, since those methods use them without null
 * checks. Both notifications reuse one custom layout and derive their ids from the user id, so
 * each kind replaces its own earlier notification.
 */
package selnotia.pindao;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.koudaits.HuashuoViewActivity;
import selnotia.koudaits.HuashuoViewMenuActivity;
import selnotia.koudaits.R;
import selnotia.log.LocalStore;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.store.PrefStore;

import java.util.ArrayList;

public class PindaoNewsService extends Service
{
	public String logTag = "PindaoNewsService-TAG";
	PindaoInfoParser pindaoHelper = null;
	PindaoInfoCacher  pindaoStore = null;
	CutImageLoader imageLoader = null;
	Context appContext = null;

	ArrayList<PindaoInfo2> feedItems = new ArrayList<PindaoInfo2>();	
	PrefStore prefs = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Cannot be bound; it is only started.
		return null;
	}

	@Override
	public void onCreate() {
		Logger.log(logTag, "into onCreate");		
		appContext = getApplicationContext();
		AlarmManager am = (AlarmManager) 
				appContext.getSystemService(Context.ALARM_SERVICE);
		// The alarm starts this same service, so each firing arrives in onStart. Request code 0
		// with FLAG_UPDATE_CURRENT means that running onCreate again updates the same
		// PendingIntent instead of adding a second one.
		Intent nIntent = new Intent(appContext, PindaoNewsService.class);
		PendingIntent pendReceiverIntent = PendingIntent.getService(
                appContext, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC does not wake the device, and the inexact timing lets the system batch alarms.
		// INTERVAL_HALF_HOUR = 1,800,000 ms, with the first run 30 minutes from now.
		am.setInexactRepeating(AlarmManager.RTC, 
				System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pendReceiverIntent);
	}

	@Override
	public void onDestroy() {
		Logger.log(logTag, "into onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {	
		// A null intent is ignored and no work is scheduled.
		if(intent == null) return;
		Logger.log(logTag, " onStart!");
		appContext = getApplicationContext();
		new Handler().postDelayed(new InitTask(this), 1000);
	} 
	
	//----------------------------------------
	PindaoInfoCacher.PindaoListListener listener = new ServiceListListener(this); 

	// 应用启动10秒内返回true
	boolean isAppJustStarted(){
		// For example, with a start time of 1,000,000 and a current time of 1,009,000, 9 seconds
		// have passed, so this returns true. A missing or non-numeric start time returns false.
		String startMsTime = prefs.getValue(HuashuoViewActivity.APP_START_TIME_KEY);
		if(StringUtil.isLong(startMsTime) && 
			Long.parseLong(startMsTime) + 10*1000 >= System.currentTimeMillis()){
			return true;
		} else {
			return false;		
		}
	}
	//---------------------------------------
	void notifyNewFeeds(int newCnt){
	    if(newCnt <= 0) return;
    	Logger.log(logTag, "into notifyNewFeedCnt cnt:"+newCnt);
    	NotificationManager manager = (NotificationManager)
    		getSystemService(Context.NOTIFICATION_SERVICE);
    	
	    String ibg_udid = prefs.getValue("ibg_udid");
	    String ibg_usericonid = prefs.getValue("user-img-id");
	    String ibg_username = prefs.getValue("user-name");
	    if(ibg_username == null) ibg_username="";
	    
	    // The user icon comes only from the cache; when it is absent, the layout's default logo
	    // stays.
	    Bitmap bitmap = imageLoader.getCachedBitmap(ibg_usericonid);
	    String appName = appContext.getString(R.string.app_name);
	    String notifyInfo = appName
	    		+ "有了新的动态(" + newCnt + ")";
    	Notification notification = new Notification(R.drawable.ic_launcher, 
    			notifyInfo, System.currentTimeMillis()+200); // the status text
    	
    	Intent intent = new Intent(this, HuashuoViewMenuActivity.class);
    	intent.putExtra("tab_id", "动态");
    	intent.putExtra("feed_cnt", newCnt);        
    	Context ctx = getApplicationContext();
        LocalStore statusStore = new LocalStore(ctx, 
        		ctx.getResources().getString(R.string.pindao_feeds_sec));
    	boolean bRet = false; 
    	for(int i=0; i < 4; i++){
    		bRet = statusStore.put("feed_cnt:"+newCnt, newCnt);
    		Logger.log(logTag, "feed_cnt-"+i+":"+newCnt+" save-bRet:"+bRet);
    	}
    	    	
    	// The request code is udid × 100 (4200 for udid 42), which keeps it apart from the friend
    	// notification's code of udid. ibg_udid must parse as an int here and again at notify.
    	PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 
    			Integer.parseInt(ibg_udid) * 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);    	
    	
    	RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.pindao_news_layout);  
    	String fromInfo = "我关心的" + appName + "动态";
    	notification.setLatestEventInfo(getApplicationContext(),
    			fromInfo,
    			notifyInfo,
    			pi);    	
    	// The custom layout replaces the view built by setLatestEventInfo, which still supplies
    	// the tap intent.
    	notification.contentView = contentView;  
    	if(bitmap != null)
    		contentView.setImageViewBitmap(R.id.logo, bitmap);
    	
    	contentView.setTextViewText(R.id.kind, ibg_username+":");
    	contentView.setTextViewText(R.id.info, "你有了新的动态("+newCnt+")，点击查看");
    	// The notification disappears once tapped.
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	manager.notify(Integer.parseInt(ibg_udid), notification);
    }

	//---------------------------------------
	void notifyFriendAndMessages(int newMsgCnt, int newReqCnt){
	    if((newMsgCnt + newReqCnt) <= 0) return;
    	Logger.log(logTag, "into notifyNewFeedCnt msgNew:"+newMsgCnt+"  freqCnt:"+newReqCnt);
	    NotificationManager manager = (NotificationManager)
	    		getSystemService(Context.NOTIFICATION_SERVICE);
	    	
		String ibg_udid = prefs.getValue("ibg_udid");
		String ibg_usericonid = prefs.getValue("user-img-id");
		String ibg_username = prefs.getValue("user-name");
		if(ibg_username == null) ibg_username="";
	    
		Bitmap bitmap = imageLoader.getCachedBitmap(ibg_usericonid);
		String notifyInfo = appContext.getString(R.string.app_name);
			
		// There are three wordings: both counts, messages only with a call to tap, or requests
		// only with a call to tap.
		if(newMsgCnt > 0 && newReqCnt > 0){
			notifyInfo += "好友请求（"+newReqCnt+"）、未读私信（"+newMsgCnt+"）";
		}
		else if(newMsgCnt > 0){	
			notifyInfo += "未读私信（"+newMsgCnt+"），点击查看";		
		}
		else {
			notifyInfo += "好友请求（"+newReqCnt+"），点击查看";
		}
	    	
		Notification notification = new Notification(R.drawable.ic_launcher, 
		    	notifyInfo, System.currentTimeMillis()+200); // the status text

		Intent intent = new Intent(this, HuashuoViewMenuActivity.class);
		intent.putExtra("tab_id", "朋友");
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 
			Integer.parseInt(ibg_udid), intent,
		    PendingIntent.FLAG_UPDATE_CURRENT);    	
		    	
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.pindao_news_layout);
		notification.setLatestEventInfo(getApplicationContext(),
					notifyInfo,
					notifyInfo,
					pi);    	
		notification.contentView = contentView;  
		if(bitmap != null)
			contentView.setImageViewBitmap(R.id.logo, bitmap);
	    	
		contentView.setTextViewText(R.id.kind, ibg_username+":");
		contentView.setTextViewText(R.id.info, notifyInfo);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is udid × 10, so this notification does not replace the feed notification, whose
		// id is udid.
		manager.notify(Integer.parseInt(ibg_udid)*10, notification); 
	}

	//-----------------------------------------------
	void loadUserStatus(){
		HttpRequester requester = new HttpRequester(appContext);
		requester.setListener(new UserStatusCallback(this));
		String udid = prefs.getValue("ibg_udid");
		// No request is sent when the stored uid is missing, is not a number, or is "0".
		if(!StringUtil.isLong(udid) || udid.equals("0")) return;
		requester.request(R.string.user_status_all_url, "uid", udid);    		
	}    
	
	/**
	 * Returns true at the first feed item whose kind PindaoInfoParser treats as a huashuo kind; an
	 * empty list gives false.
	 */
	boolean hasHuashuoFeed(){
		Logger.log(logTag, "into checkHaveHuashuoPd: list-size:"+
				(feedItems != null ? feedItems.size() : 0)); 
		boolean ret = false;
		for(int i = 0; i < feedItems.size() && feedItems != null; i++){
			if(PindaoInfoParser.isHuashuoKind(feedItems.get(i).kind)) {
				ret = true;
				Logger.log(logTag, "into checkHaveHuashuoPd: ret:true;"); 
				break;
			}
		}
		return ret;
	}
	
}
