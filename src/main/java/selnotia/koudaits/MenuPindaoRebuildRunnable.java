package selnotia.koudaits;

import android.content.Intent;

import java.util.ArrayList;

import selnotia.log.Logger;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;

/**
 * Rebuild pindao info in background
 */
class MenuPindaoRebuildRunnable implements Runnable {
    final HuashuoViewMenuActivity activity;

    MenuPindaoRebuildRunnable(HuashuoViewMenuActivity activity) {
        this.activity = activity;
    }
        @Override
        public void run() {
            ArrayList<PindaoInfo2> plist = new PindaoInfoParser(activity).buildCommChannels();
            // A new cache replaces activity.database on every run.
            activity.database = new PindaoInfoCacher(activity, activity.store, null, false, null, null);

            boolean updated = false;

            // Parsed entries already cached by id and type are skipped, so rerunning appends
            // nothing twice.
            for(int i=0; plist!=null && i<plist.size();i++) {
                PindaoInfo2 pi2 = plist.get(i);
                if(pi2 != null) {
                    if(activity.database.indexOfItem(pi2.id , pi2.kind) < 0) {
                        // append is called before ||, so each missing entry is appended even once
                        // updated is true.
                        updated = activity.database.addItem(pi2) || updated;
                        Logger.log(HuashuoViewMenuActivity.TAG, "re-add-commfunc-pd:"+pi2.title);
                    }
                }
            }

            // Nothing is saved, refreshed or broadcast when no append returned true.
            if(updated) {
                activity.database.savePindaoList(); 
                activity.database.saveUserList();
                String action = activity.getResources().getString(R.string.pindao_list_need_refresh);
                activity.sendBroadcast(new Intent(action));
            }
        }
    }
