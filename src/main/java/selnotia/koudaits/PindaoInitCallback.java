package selnotia.koudaits;

import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;

import selnotia.log.Logger;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoPrefs;

/**
 * Adds the recommended channels from the network to the channel cache
 */
class PindaoInitCallback implements PindaoPrefs.TjListCallback {
    final PindaoInitRunnable parent;

    PindaoInitCallback(PindaoInitRunnable parent) {
        this.parent = parent;
    }

        @Override
        public void onTjResult(final JSONObject json) {
            // A null json does nothing.
            if(json != null) {
                try {
                    // Stops when ret is false or missing, and also when the user is logged in.
                    if(!json.getBoolean("ret"))
                        return;
                    if(parent.activity.isLoggedIn())
                        return;
                }
                catch(Exception e) {
                    return;
                }
                // The list comes from pindaoData, not from json; json only decides whether the
                // merge runs.
                ArrayList<PindaoInfo2> plist = 
                    HuashuoViewActivity.pindaoData.getInitPindaoList();

                // Creates the cache on demand when the activity has none yet.
                if(parent.activity.pindaoDb == null) {
                    parent.activity.pindaoDb = new PindaoInfoCacher(parent.activity, parent.activity.prefs, null, false,
                            null, null);
                }

                boolean updated = false;

                // Only entries whose id and type are missing from the cache are added, so repeats
                // are skipped.
                for(int i=0; plist!=null && i<plist.size();i++) {
                    PindaoInfo2 pi2 = plist.get(i);
                    if(pi2 != null) {
                        if(parent.activity.pindaoDb.indexOfItem(pi2.id , pi2.kind) < 0) {
                            // add is called before ||, so every missing entry is added even after
                            // updated turns true.
                            updated = parent.activity.pindaoDb.addItem(pi2) || updated;
                            Logger.log(HuashuoViewActivity.logTag, "re-add-commfunc-pd:"+pi2.title);
                        }
                    }
                }

                // Saves, refreshes and broadcasts only when at least one add returned true.
                if(updated) {
                    parent.activity.pindaoDb.savePindaoList(); 
                    parent.activity.pindaoDb.saveUserList();
                    String action = parent.activity.getResources().getString(R.string.pindao_list_need_refresh);
                    parent.activity.sendBroadcast(new Intent(action));
                    Logger.log(HuashuoViewActivity.logTag, "get tjpd from network! and add to init-list!");
                }
            }
        }
    }
