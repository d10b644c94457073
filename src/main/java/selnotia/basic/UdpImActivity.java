/*
 * Runs a chat screen that exchanges shop messages with a UDP service and shows them as HTML in a
 * WebView. onCreate reads the shop_id extra and shows a greeting. It then wires the send button,
 * logs in from stored credentials or opens a login dialog, and opens the socket and starts the
 * receive thread. A successful HTTP login sets phoneUid and loggedIn, and sendMessage needs both
 * before it encodes and sends a JSON packet. The receive thread decodes each datagram and hands
 * messages of kind "shop_im" to the UI thread, and each appended message rebuilds the whole page
 * from htmlBody.
 */
package selnotia.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.packet.PacketCodec;
import selnotia.net.HttpJsonClient2;
import selnotia.net.ServicePathManager;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.log.HashUtil;
import selnotia.log.TimeUtil;
import selnotia.log.Validator;
import selnotia.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.json.JSONObject;

public class UdpImActivity extends Activity{
	public static String logTag="ImActivity-TAG";
    protected Intent intent = null;
    protected WebView webView = null;
    protected String htmlHead = "<html><body>";
    /**
     * Every appendMessage call adds one div to this string, and the page is reloaded from
     * htmlHead+htmlBody each time, so it holds the full conversation.
     */
    protected String htmlBody = "<div style='width:100%;text-align:left'>您好啊，有什么需要帮助的？</div>";
	protected EditText msgEdit = null;
	PrefStore prefs = null;
	
	TextView phoneView;
	TextView pwdView;
	Button loginButton;
	Button registButton;
	View loginView = null;
	AlertDialog loginDialog = null;
	String phone;
	String pwd;
	String shopId=null;
	
	String phoneUid = null;
	
	/**
	 * Set only by a successful login(). While it is false, sendMessage shows a toast and sends
	 * nothing.
	 */
	boolean loggedIn = false;
	InetSocketAddress serverAddr = null;
	DatagramSocket socket = null;
	/**
	 * Created with the activity but started only in startSocket, after socket and serverAddr
	 * exist, because its loop reads the socket field.
	 */
	ReceiveThread receiveThread = new ReceiveThread();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.im_main);

      this.intent   = getIntent();
      // May be null. sendMessage then sends the text "null", since it builds the value with "" +
      // shopId.
      shopId = intent.getStringExtra("shop_id");
      this.msgEdit     = (EditText)findViewById(R.id.editMsg);
      
      webView = (WebView)findViewById(R.id.webView);
      webView.loadDataWithBaseURL(null, htmlHead+htmlBody, "text/html", "utf-8",null);

      prefs = new PrefStore(this);
      
      bindSendButton();
      showLoginIfNeeded();
      startSocket();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Closing the socket ends the receive thread's loop.
    	if(socket!=null) socket.close();
    }

    protected void bindSendButton(){
    	((Button)this.findViewById(R.id.sendMsg)).setOnClickListener(new UdpSendClickListener(this));
    }
    
    
    /**
     * The socket is not bound to a chosen port, so the system picks a local one. Host and port
     * come from string resources, and a non-numeric port makes parseInt throw. Any exception is
     * printed, and if it comes before the thread starts, nothing is ever received.
     */
    void startSocket(){
		try {
			socket = new DatagramSocket();
			socket.setReuseAddress(true);
			String host = this.getResources().getString(R.string.udp_service_host);
			int port = Integer.parseInt(this.getResources().getString(R.string.udp_service_port));
			serverAddr = new InetSocketAddress(host, port);
			receiveThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * A null align appends nothing. "left" (incoming) puts the bracketed time before the black
     * text. Any other value puts it after the text in blue, and "right" also clears the input box.
     * Example: appendMessage("a<b","right") adds "a&lt;b[time]" in blue and empties msgEdit.
     */
    void appendMessage(String message, String align){
    	if(align!=null){
	    	if(message!=null) message = TextUtils.htmlEncode(message);
	    	if(align.equals("left")) message = ("["+TimeUtil.currentTime()+"]") + message;
	    	else message = message + ("["+TimeUtil.currentTime()+"]"); 
	    	String color = align.equals("left")?"#000000":"blue";
	        htmlBody += "<div style='width:100%;text-align:"+align+";color:"+color+"'>"+message+"</div>";
	        this.webView.loadDataWithBaseURL(null, htmlHead+htmlBody, "text/html", "utf-8",null);
	        if(align.equals("right")) msgEdit.setText("");
    	}
    }
    
    /**
     * Returns true only once the packet has been handed to the socket. It does not add the message
     * to the page. An encoding or send failure shows a toast, is logged and returns false.
     */
    boolean sendMessage(String message){
    	boolean ret = false;
    	if(!loggedIn){
   		 	Toast.makeText(this, "尚未登录小秘书帐号，请先登录", Toast.LENGTH_SHORT).show();
    	}
    	else{
	        try {  
	        	JSONObject o = new JSONObject();
	        	o.put("msg", message);
	        	o.put("phone_uid", phoneUid);
	        	o.put("shop_id", "" + shopId);
	        	o.put("kind", "shop_im");
	        	byte[]data = PacketCodec.encode(o.toString());
	        	DatagramPacket packet = new DatagramPacket(data, data.length,serverAddr);
	            socket.send(packet);  
	            ret = true;
	        } catch (Exception e) {  
		   		 Toast.makeText(this, "发送失败，原因：系统繁忙！", Toast.LENGTH_SHORT).show();
	            Logger.log(logTag, ""+e.getLocalizedMessage());  
	        } 
    	}
        return ret;
    }

    /**
     * Needs bindLoginViews to have run, because phoneView and pwdView are read here. The phone is
     * checked before the password, only the first failing check shows a toast, and login() is
     * reached only when both pass.
     */
    boolean checkLoginInput(){
		boolean ret = false;
		
		phone = phoneView.getText().toString();
		pwd = pwdView.getText().toString();
		 
		if(phone!=null && Validator.isPhone(phone)){
			if(pwd!=null && Validator.isValidPassword(pwd))
				ret = login();
			else
				Toast.makeText(this, "密码格式不正确！", Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
		
		return ret;
	}

    void saveCredentials(){
		// Saved under the same keys that showLoginIfNeeded reads, so the next start can log in
		// without the dialog.
		prefs.put("user-phone", phone, "");
		prefs.put("user-pwd", pwd, "");
	}
	
    /**
     * Runs the HTTP GET synchronously on the calling thread. When the reply has "ret" true, it
     * saves the credentials, then reads phone_uid, then sets loggedIn. If phone_uid is missing,
     * getString throws after the toast and save, the exception is logged, and loggedIn stays
     * false.
     */
    boolean login(){
    	boolean ret = false;
		ServicePathManager serverConfig = new ServicePathManager(this);
        String url = serverConfig.buildUrl(R.string.phone_user_login_url);
		// The password goes into the query string only after HashUtil.hash.
		JSONObject result = HttpJsonClient2.get(url+"?phone="+ phone +"&pwd="+HashUtil.hash(pwd));
	
		try {
	
			if(result!=null && result.getBoolean("ret")){
					Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
					saveCredentials();
					phoneUid = result.getString("phone_uid");
					ret = loggedIn = true;
			}
			else{
					Toast.makeText(this, "登录默认用户失败！"+
							(result!=null?("原因："+result.getString("msg")):""), Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e){
			Logger.log(logTag, ""+e.getLocalizedMessage());
		}
	
		return ret;
	}
	
	void bindLoginViews(){
		phoneView =  (TextView)loginView.findViewById(R.id.phone);
		pwdView = (TextView)loginView.findViewById(R.id.pwd);
		loginButton =  (Button)loginView.findViewById(R.id.login_btn);
		registButton = (Button)loginView.findViewById(R.id.regist_btn);
		
		loginButton.setOnClickListener(new LoginClickListener(this));
		registButton.setOnClickListener(new RegisterClickListener(this));
	}
	
	void showLoginIfNeeded(){
	
		phone = prefs.getValue("user-phone");
		pwd = prefs.getValue("user-pwd");
		
		// Short-circuit order: login() is tried only when both stored values exist. The dialog
		// opens when either value is missing or that login fails.
		if(phone==null || pwd==null 
		   || !login()
		){
			loginDialog = new AlertDialog.
			Builder(this).create();
			
			LayoutInflater inflater = LayoutInflater.from(this);  
			loginView = inflater.inflate(R.layout.user_login, null);
			
			bindLoginViews();
			
			// Fills the dialog with whatever was stored, so a failed automatic login leaves the
			// values there to edit.
			phoneView.setText(phone==null?"":phone);
			pwdView.setText(pwd==null?"":pwd);
		
			loginDialog.setTitle(this.getResources().
					getString(R.string.login_user_tip));
		
			loginDialog.setView(loginView);
			
			loginDialog.show();
		}	
	}
	
	/**
	 * Called on the receive thread, which is why the text goes through runOnUiThread before the
	 * WebView is touched. Malformed JSON or a missing "kind" or "msg" key throws, is logged, and
	 * the datagram is dropped.
	 */
	void onMessageReceived(String message){
    	String kind;
    	if(message != null){
			try {
					JSONObject o = new JSONObject(message);
					kind = o.getString("kind");
					if(kind!=null && kind.equals("shop_im"))
						runOnUiThread(new UdpMessageRunnable(this, o.getString("msg")));
			} 
			catch (Exception e) {
				Logger.log(logTag, ""+e.getLocalizedMessage());
			} 
		}
    }
    
    /**
     * Loops until the socket is closed. After onDestroy closes it, the blocked receive throws, the
     * exception is logged, and the loop condition ends the thread.
     */
    class ReceiveThread extends Thread {  
        @Override  
        public void run() {  
            // One 2048-byte buffer is reused for every datagram, so bytes beyond it are discarded
            // by receive.
            byte msg[] = new byte[2048];  
            DatagramPacket inPacket = new DatagramPacket(msg, msg.length);  
            while (!socket.isClosed()) {  
                try {  
                	socket.receive(inPacket);  
                	Logger.log("tag", "get client msg!");
                	// getData returns that backing array itself, so decode is passed the whole
                	// buffer.
                	byte[]data = inPacket.getData();
                	String message = PacketCodec.decode(data);
                	Logger.log("tag", "get client msg!---msg:"+message);
                	onMessageReceived(message);
                } catch (Exception e) {  
                	Logger.log(logTag, ""+e.getLocalizedMessage());
                }  
            }  
        }  
    }  
}
