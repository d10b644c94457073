/*
 * Shows a blank white layout, builds a ServicePathManager with this activity passed in, then at
 * once starts DGCViewActivity and finishes itself. The two callbacks only set bits in readyFlags,
 * and only the path result can open HuashuoViewActivity.
 */
package selnotia.koudaits;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import selnotia.log.Logger;
import selnotia.net.ServicePathManager;
import selnotia.pindao.PindaoPrefs;

import org.json.JSONObject;

public class HuashuoLauncherActivity extends Activity implements 
     ServicePathManager.ServicePathListener, PindaoPrefs.TjListCallback{
	
    public String logTag = "HuashuoLauncherActivity-TAG";

    ServicePathManager serverRequest = null;
    
    /**
     * Bit 1 is set by onResult and bit 2 by onTjResult; the flags are only ever OR-ed in, never
     * cleared.
     */
    int readyFlags = 0;
	 
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState); 
	     requestWindowFeature(Window.FEATURE_NO_TITLE);		     
	     requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		 setContentView(R.layout.white_bg);
		 
	     serverRequest = new ServicePathManager(this);
		
		 startActivity(new Intent(this, DGCViewActivity.class));
		 finish();
	}
	
	@Override
	public void onResult(JSONObject result){
		readyFlags |= 1;
		Logger.log(logTag, "getServerPathEnd - flag:" + readyFlags);
		openViewIfReady();
	}
	@Override 
	public void onTjResult(JSONObject result){
		readyFlags |= 2;
		Logger.log(logTag, "getNetTjPdEnd - flag:" + readyFlags);
	}
	
	/**
	 * Opens the view as soon as bit 1 is set, whatever bit 2 holds; for example flags 1 or 3 pass
	 * and flag 2 does not.
	 */
	void openViewIfReady(){
		if (readyFlags != 0 && (readyFlags & 1) != 0){
			Logger.log(logTag, "exitActivity success!");
			startActivity(new Intent(this, HuashuoViewActivity.class));
			finish();
		}
	}
}
