/*
 * Loads DGCViewActivity's channel data: restores the saved recommended list through the static
 * pindaoManager, reuses channelDb or creates a PindaoInfoCacher, loads its list with toasts off,
 * and requests recommendations from the network while net-tjpd-inited is unset.
 */
package selnotia.koudaits;

import selnotia.pindao.PindaoInfoCacher;

class ViewActivityChannelInitRunnable implements Runnable
{
  final DGCViewActivity activity;
  ViewActivityChannelInitRunnable(DGCViewActivity activity)
  {
    this.activity = activity;
  }
  public void run()
  {
    DGCViewActivity.pindaoManager.loadSavedTj();
    activity.channelDb = activity.channelDb != null ?
      activity.channelDb : new PindaoInfoCacher(activity.channelLoader,activity.prefs,null,false,
      null,null);
    activity.channelDb.setShowToast(false);
    activity.channelDb.loadPindaoList();  
    String tjInited = activity.prefs.getValue("net-tjpd-inited");
    // Recommended channels have not been fetched from the network yet
    if ( tjInited == null )
    {
      DGCViewActivity.pindaoManager.requestTjList(new ChannelTjListCallback(this));
    }
  }
}
