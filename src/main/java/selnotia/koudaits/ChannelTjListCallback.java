/*
 * When the recommended-channel request succeeds and nobody is logged in, adds each channel of
 * DGCViewActivity.pindaoManager's initial list that the activity's channelDb lacks, then saves
 * both lists and broadcasts pindao_list_need_refresh. The answer only gates this work, and
 * channelDb is created on first use and kept on the activity.
 */
package selnotia.koudaits;

import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;

import selnotia.log.Logger;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoPrefs;

class ChannelTjListCallback implements PindaoPrefs.TjListCallback
{
  final ViewActivityChannelInitRunnable owner;
  ChannelTjListCallback(ViewActivityChannelInitRunnable owner)
  {
    this.owner = owner;
  }
  @Override
  public void onTjResult(JSONObject jobj)
  {
    if ( jobj == null )
      return;
    // A missing or non-boolean ret, or any exception from the login check, ends the callback
    // silently.
    try { 
      if ( ! jobj.getBoolean("ret") )
        return;    
     if ( owner.activity.isLoggedIn() )
       return;
    } catch(Exception e) { return; }
    
    ArrayList<PindaoInfo2> tjList = DGCViewActivity.pindaoManager.getInitPindaoList();
    
    owner.activity.channelDb = 
     owner.activity.channelDb != null ?
     owner.activity.channelDb : new PindaoInfoCacher(owner.activity,owner.activity.prefs,
      null,false,null,null);      
     
    // Add recommended channels that are missing from the local list
    boolean newSubscribe = false;
    // A null list adds nothing, and null entries or channels already indexed by id and kind are
    // skipped.
    for ( int pi=0; tjList != null && pi < tjList.size(); pi++ )
    {
      PindaoInfo2 item2 = tjList.get(pi);
      if ( item2 != null  && 
           owner.activity.channelDb.indexOfItem(item2.id, item2.kind) < 0 )
      {
        if ( owner.activity.channelDb.addItem(item2) )                
          newSubscribe = true;
        Logger.log(DGCViewActivity.logTag, "re-add-commfunc-pd:"+item2.title);
      }
    }
    
    // Saving and broadcasting happen only when addItem reported at least one addition.
    if ( newSubscribe )
    {    
      owner.activity.channelDb.savePindaoList();
      owner.activity.channelDb.saveUserList();
     
      String broadcastAction = owner.activity
        .getResources().getString(R.string.pindao_list_need_refresh);
      Intent intent = new Intent(broadcastAction);
      owner.activity.sendBroadcast(intent);
      
      Logger.log(DGCViewActivity.logTag,"get tjpd from network! and add to init-list!");
    }
  }
}
