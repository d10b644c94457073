/*
 * Runs in the background and keeps one TCP connection to a host and port taken from string
 * resources. It sends PacketCodec-encoded JSON over that connection and turns incoming packets
 * into notifications or broadcasts. ConnectThread retries connect() every 5 s. RecvThread, started
 * on the first successful connect, reads and dispatches one batch per pass. A Timer sends the
 * keepalive packet 2 s after creation and every 10 minutes after that. connect and sendPkg are
 * synchronized on the service and share the connected flag, socket and streams with readPkg.
 * onDestroy sets stopped, which ends both loops and stops any further connect attempts.
 */
package selnotia.tcp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import selnotia.basic.ImActivity;
import selnotia.basic.MyOrderInfoActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.packet.PacketCodec;
import selnotia.store.PrefStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SelnotiaMsgService extends Service {
    
    public static String tag = "SelnotiaMsgService-TAG";
    
    /**
     * Used both as the connect timeout and as SO_TIMEOUT. A blocking read therefore throws
     * SocketTimeoutException after 10 000 ms of silence.
     */
    public static int timeoutMs = 10*1000;
    
    String host        = null;
    int port           = 0;
    
    InputStream input       = null;
    OutputStream output     = null;
    
    boolean connected    = false;
    /**
     * Volatile because onDestroy writes it on the main thread while the connect, receive and timer
     * threads read it.
     */
    volatile boolean stopped = false;
    
    String phoneUid = null;
    String sessionId = null;

    Socket socket   = null;
    Timer timer = new Timer(); 
    RecvThread recvThread = new RecvThread();
    ConnectThread connectThread = new ConnectThread();
    
    /**
     * Stays null until buildKeepalive runs with a valid phoneUid. While it is null, a send on a
     * live link only logs a failure.
     */
    byte[] keepalivePkg = null;
    /**
     * Holds the bytes gathered by the latest readPkg, or null when that read got nothing.
     */
    byte[] recvPkg  = null;
    
    PrefStore msgStore = null;
    
    protected NotificationManager notificationManager = null;
    protected PendingIntent pendingIntent = null;
    protected Notification notification = null;
    protected Intent intent = null;
    /**
     * Raised before each notify and wrapped at 10000, so ids run 1 to 9999 and then 0.
     */
    protected int notifyId = 0;	
    
    SelnotiaApplication app = null;
    
    
    class ConnectThread extends Thread{
        public void run(){
            Logger.log(tag, "ConectSocketInitThread-run");
		    // Retries every 5 s until the service is destroyed; connect() does nothing while the link is marked up.
		    while(!stopped){
		        connect();
		        try {
		            sleep(5000L);
		        } catch (Exception e) {
		            Logger.log(tag, ""+e.getLocalizedMessage());
		        }
		    }
        }
    }
    
    /**
     * Each read can block up to timeoutMs before the 1 s pause, so one quiet pass takes about 11
     * s.
     */
    class RecvThread extends Thread{
        public void run(){
           while(!stopped){
               Logger.log(tag, "RecvPkgThread-run");
               readAndDispatch();
               try{
                   sleep(1000);
               }catch(Exception ex){
                   Logger.log(tag, ""+ex.getLocalizedMessage());
               }
           }
        }
     }
    
    
    
    // 提供心跳包的定时器
    class KeepaliveTask extends TimerTask{
    	/**
    	 * Runs on the Timer's own thread. It shares the link with the other threads only through
    	 * synchronized sendPkg.
    	 */
    	@Override
    	public void run(){
    		Logger.log(tag, "KeepaliveTimerTask-run");
    		sendKeepalive();
    	}
    } 

    @Override
    public IBinder onBind(Intent arg0) {
    	Logger.log(tag, "into onBind");
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
    	Logger.log(tag, "into onCreate");
    	try{
            // A Thread can be started once. A second start() throws IllegalThreadStateException,
            // which is caught and logged here and in onStart.
            connectThread.start();
    	}catch(Exception ex){
    		Logger.log(tag, ""+(ex!=null ? ex.getLocalizedMessage():"null"));
    	}
    	// At 2 s the keepalive may still be null when no phone uid has arrived yet. In that case
    	// sendPkg connects or only logs.
    	timer.schedule(new KeepaliveTask(), 2000L, 10*60*1000L);
    	
    	// for handle orders / shop-im-msg
    	initNotification();
    	// The store is created only when none is set yet.
    	msgStore = (msgStore ==null )?new PrefStore(this):msgStore;
     }

    @Override
    public void onDestroy() {
    	Logger.log(tag, "into onDestroy!");
    	// stopped is set before the interrupts so both loops see it when their sleep is
    	// interrupted and then exit.
    	stopped = true;
    	timer.cancel();
    	connectThread.interrupt();
    	recvThread.interrupt();
    	// The socket is copied to a local so the null check and close() act on the same object
    	// even if connect() replaces the field. Closing it also ends a read blocked on its stream.
    	Socket s = socket;
    	if(s != null){
    	    try{
    	        s.close();
    	    }catch(IOException e){
    	        Logger.log(tag, ""+e.getLocalizedMessage());
    	    }
    	}
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	Logger.log(tag, "into onStart");
    	// A start without an intent is ignored.
    	if (intent == null) return;
    	String op = intent.getStringExtra("op");
    	if(op==null){
	        String phUid = intent.getStringExtra("phone_uid");
	        if(phUid!=null){
	            // phUid is already non-null here, so only StringUtil.isValid decides. An invalid
	            // value keeps the earlier phoneUid.
	            phoneUid = (phUid != null && StringUtil.isValid(phUid))?phUid:phoneUid;
	            Logger.log(tag, "onStart-intent-phone-uid"+phoneUid);
	            // the next keepalive names the user
	            buildKeepalive();
	            try{
	                connectThread.start();
	            }catch(Exception ex){
	                Logger.log(tag, ""+(ex!=null ? ex.getLocalizedMessage():"null"));
	            }
	        }
    	}else if(op.equals("shop_im_send")){
    	    sendBackMsg(intent);
    	}
    } 
    
    void sendBackMsg(Intent intent){
        if(intent == null)
            return;
        try{
            Logger.log(tag, "into sendBackMsg");
            String json = intent.getStringExtra("json");
            Logger.log(tag, "into sendBackMsg---json:"+json);
            
            sendPkg(PacketCodec.encode(json));
        }catch(Exception ex){
            Logger.log(tag, ""+ex.getLocalizedMessage());
        }
    }

    void buildKeepalive(){
    	JSONObject json = new JSONObject();
       
        try {
        	// Without a valid uid, keepalivePkg keeps its previous value.
        	if(phoneUid == null || !StringUtil.isValid(phoneUid)){
        		Logger.log(tag, "getKeepalivePkg and phone_uid is NULL!  phone_uid:"+phoneUid);
        		return;
        	}
            json.put("kind", "user-client-keepalive");
            json.put("phone_uid", phoneUid);
            // String concatenation turns a null sessionId into the text "null".
            json.put("session_id", ""+sessionId);
            keepalivePkg = PacketCodec.encode(json.toString());
        } catch (Exception ex) {
            Logger.log(tag, ""+ex.getLocalizedMessage());
        }
    }
    
    /**
     * Reached from ConnectThread, sendPkg and readPkg. It does work only while the link is marked
     * down and the service is running, and it re-reads host and port from resources on every
     * attempt.
     */
    synchronized void connect(){
        // prepare connection params 
        if(!connected && !stopped){
            host = getResources().getString(R.string.udp_service_host);
            port = Integer.parseInt(getResources().getString(R.string.udp_service_port));
            
            Logger.log(tag, "remoteHost:"+host+" keepalivePort:"+port);
            
            try {
                // Any previous socket is closed before a new one replaces it.
                if(socket != null){
                    try{
                        socket.close();
                    }catch(IOException e){
                        Logger.log(tag, ""+e.getLocalizedMessage());
                    }
                }
                socket = new Socket();
                InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
                socket.connect(remoteAddr, timeoutMs);
                socket.setSoTimeout(timeoutMs);
                System.out.println("shop-msg-service start tcp-connect success! ");
                
                input  = socket.getInputStream();
                output = socket.getOutputStream();
                
                // connected is set before the keepalive is sent, so the nested sendPkg writes the
                // packet instead of calling connect again.
                connected = true;
                buildKeepalive();
                // The receive thread starts only once; later reconnects reuse it and read from the
                // new input stream.
                if(!recvThread.isAlive()) recvThread.start();
                sendKeepalive();
            } catch (Exception e) {
                Logger.log(tag, ""+e.getLocalizedMessage());
            }
        }
        
        
        // If the flag is down but the current socket reports connected, the flag is raised again
        // without opening a new socket.
        if((!connected) && (socket!=null && socket.isConnected())){
            connected = true;
        }
     }
    
    /**
     * Tries at most three passes. When the link is down it connects and retries; when a write
     * throws it marks the link down, reconnects and retries. Example: a write fails, connect
     * succeeds, and the second pass writes the packet. A null or empty packet on a live link only
     * logs and stops.
     */
    synchronized void sendPkg(byte[] pkg){
        int tryCount = 0;
        boolean tryNext = false;
        do{
            tryNext = false;
            try {
                if(connected && pkg != null && pkg.length != 0){
                    Logger.log(tag, "send pkg!");
                    output.write(pkg, 0, pkg.length);
                    output.flush();
                }else if(!connected){
                    connect();
                    tryNext = true;
                    tryCount++;
                }else{
                    Logger.log(tag, "send pkg failed!bInitSuccess="+connected+",pkg="+pkg);
                }
            } catch (Exception ex) {
                Logger.log(tag, ""+(ex!=null?ex.getLocalizedMessage():null));
                connected = false;
                connect();
                tryNext = true;
                tryCount++;
            }
        }while(tryNext && tryCount<3);
    }
    
    void sendKeepalive(){
        sendPkg(keepalivePkg);
    }
    
    /**
     * Every shop message is saved first. If the application holds a value under
     * "shop_im:"+phoneUid, the message is broadcast to that screen; otherwise a notification is
     * posted. A missing shop_id or msg throws JSONException, which is logged, and nothing is saved
     * or shown.
     */
    void handleShopIm(JSONObject json) {
    	try{
    		Logger.log(tag, "into HandleShopImMsg");
    		String shopId = json.getString("shop_id");
    		String msg = json.getString("msg");
    		if(msgStore != null)
    			msgStore.saveMessage(shopId, phoneUid, msg, "shop", "", json.toString());
    		
    		app = (SelnotiaApplication)getApplication();
    		String uiName = (String)app.getValue("shop_im:"+phoneUid);
    		if(uiName != null){
    			Logger.log(tag, "into HandleShopImMsg-uiExist");
    			Intent intent = new Intent("com.selnotia.user.shop_im_msg");
    		    intent.putExtra("shop_id", shopId);
    		    intent.putExtra("phone_uid", phoneUid);
    		    intent.putExtra("msg", msg);
    		    sendBroadcast(intent);
    		}else{
    			Logger.log(tag, "into notification");
    			// The shared notification and pendingIntent are rewritten for this message before
    			// notify.
    			prepareImIntent(shopId, phoneUid, msg);
        			notification.setLatestEventInfo(getApplicationContext(), "商家信息",
    				"来自商家的消息：" + msg, pendingIntent);
    			notification.tickerText = "商家信息";
    			// notifyId is raised only after prepareImIntent used notifyId+1, so the
    			// PendingIntent request code equals the id posted here.
    			notifyId = (notifyId+1)%10000;
    			notificationManager.notify(notifyId, notification);
    		}
    	}catch(Exception ex){
    		Logger.log(tag, ""+ex.getLocalizedMessage());
    	}
    }
    
    /**
     * Dispatches on the "kind" field. Order notices and shop messages are handled, other kinds are
     * ignored, and any missing field is caught and logged.
     */
    void handlePkg(JSONObject json){
        Logger.log(tag, "into HandlePkg");
        
        if(json == null)
            return;
        
        try{
            String kind = json.getString("kind");
            Logger.log(tag, "kind:"+kind);
            if(kind != null){
                if(kind.equals("shop_order_notice")){
                    boolean refuse = json.getBoolean("refuse");
                    // refuse picks which of two phrases goes into the order message.
                    String refuseStr = refuse?"拒绝了":"接受了";
                    
                    prepareOrderIntent(json.getString("shop_id"), json.getString("order_id"));
                    String msg = json.getString("user")+"：商家“" + 
                    			 json.getString("shop_name") +"”"+ refuseStr+"您的￥"+json.getString("money")+"订单";
                    notification.setLatestEventInfo(getApplicationContext(), "订单状态提醒",
                    	     msg, pendingIntent);
                    notification.tickerText = "订单状态提醒";
                    notifyId = (notifyId+1)%10000;
        			notificationManager.notify(notifyId, notification);
                }
                else if (kind.equals("shop_im")){
                	handleShopIm(json);
                }
            }
        } catch (Exception ex) {
            Logger.log(tag, ""+ex.getLocalizedMessage());
        }
    }
    /**
     * A pass with no data leaves recvPkg null before decoding. A read timeout or a parse error is
     * only logged, and the receive loop keeps going.
     */
    void readAndDispatch(){
        try {
            readPkg();
            String json = PacketCodec.decode(recvPkg);
            if(json != null){
                JSONObject jsonObj = new JSONObject(json );
                Logger.log(tag, "jsonStr:"+jsonObj.toString());
                handlePkg(jsonObj);
            }
        }catch (Exception ex) {
            Logger.log(tag, ""+(ex!=null ? ex.getLocalizedMessage():"null"));
        }
    }
    
    
    /**
     * One Notification object is built once and reused. Each alert updates its text and posts it
     * under a new id.
     */
    protected void initNotification(){
		// prepare Notification stuff ...
    	notificationManager = (NotificationManager) getSystemService ( NOTIFICATION_SERVICE );
        notification = new Notification ( R.drawable.ic_launcher , "订单状态提醒" , System.currentTimeMillis ());
        notification.ledARGB = Color.GREEN ;
        notification.ledOffMS = 1000 ;
        // The LED is on for 300 ms and off for 1000 ms.
        notification.ledOnMS = 300 ;
        notification.defaults |= Notification.DEFAULT_LIGHTS ;
       
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL ;
        notification.defaults |= Notification.DEFAULT_SOUND ;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        
        notification.vibrate= new long[] {0,100,200,300}; //以毫秒为单位
	}
    
	// 为商家留言设置的intent 
	public void prepareImIntent(String shopId, String phoneUid, String msg){
        // Rewrites the shared intent and pendingIntent fields that the next notify uses.
        intent = new Intent(this, ImActivity.class); 
        intent.putExtra("shop_id", shopId);
        intent.putExtra("phone_uid", phoneUid);
        intent.putExtra("msg", msg);
        intent.putExtra("notify", true);

        // The request code is the id the notification is about to get, so each open
        // notification keeps its own extras.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), (notifyId+1)%10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
    // 为订单提醒设置的intent 
    public void prepareOrderIntent(String shopId, String orderId){
        intent = new Intent(this, MyOrderInfoActivity.class); 
        intent.putExtra("shop_id", shopId);
        intent.putExtra("order_id", orderId);
        intent.putExtra("notify", true);

        // As with the IM intent, the request code is the id the next notification will get, so
        // FLAG_UPDATE_CURRENT only refreshes extras of a matching request code.
        pendingIntent = PendingIntent.getActivity(getApplicationContext(), (notifyId+1)%10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    

    /**
     * Reads in 1024-byte chunks and keeps reading while a read fills the buffer. Example: 2500
     * waiting bytes arrive as 1024, 1024 and 452, and the short read stops the loop. With exactly
     * 1024 bytes, the next read waits until timeoutMs, and the timeout ends the loop, keeping
     * those 1024 bytes.
     */
    public void readPkg() throws IOException {
        recvPkg = null;
        if(socket!=null && !socket.isConnected()){
            connected = false;
            connect();
        }
        
        byte[] buf = new byte[1024];
        int l = input.read(buf);
        Logger.log(tag, "recvPkg() read-len:"+l);
        // A negative length means the peer closed the stream, so the link is marked down and
        // rebuilt, and this call returns with recvPkg null.
        if(l < 0){
            connected = false;
            connect();
        }
        
        if(l>0){
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(buf, 0, l);
            while(l == buf.length){
                try{
                    l = input.read(buf);
                }catch(SocketTimeoutException e){
                    break;
                }
                if(l > 0) bos.write(buf, 0, l);
            }
            recvPkg = bos.toByteArray();
        }
    }
}
