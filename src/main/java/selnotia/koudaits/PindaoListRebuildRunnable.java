package selnotia.koudaits;

import android.content.Intent;

import java.util.ArrayList;

import selnotia.log.Logger;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;

/**
 * Adds parsed channels that are missing from the channel cache, in background
 */
class PindaoListRebuildRunnable implements Runnable {
    final HuashuoViewActivity activity;

    PindaoListRebuildRunnable(HuashuoViewActivity activity) {
        this.activity = activity;
    }
    @Override
        public void run() {
            ArrayList<PindaoInfo2> plist = new PindaoInfoParser(activity).buildCommChannels();
            // A new cache replaces activity.pindaoDb on every run.
            activity.pindaoDb = new PindaoInfoCacher(activity, activity.prefs, null, false, null, null);

            boolean updated = false;

            // Parsed entries already cached by id and type are skipped, so rerunning appends
            // nothing twice.
            for(int i=0; plist!=null && i<plist.size();i++) {
                PindaoInfo2 pi2 = plist.get(i);
                if(pi2 != null) {
                    if(activity.pindaoDb.indexOfItem(pi2.id , pi2.kind) < 0) {
                        // append is called before ||, so each missing entry is appended even once
                        // updated is true.
                        updated = activity.pindaoDb.addItem(pi2) || updated;
                        Logger.log(HuashuoViewActivity.logTag, "re-add-commfunc-pd:"+pi2.title);
                    }
                }
            }

            // Nothing is saved, refreshed or broadcast when no append returned true.
            if(updated) {
                activity.pindaoDb.savePindaoList(); 
                activity.pindaoDb.saveUserList();
                String action = activity.getResources().getString(R.string.pindao_list_need_refresh);
                activity.sendBroadcast(new Intent(action));
            }
        }
    }
