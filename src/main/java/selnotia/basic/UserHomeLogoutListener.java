/*
 * On click, logs out through UserHomeActivity.logout on the activity's db. On success it restores
 * the temporary device udid and md5 as ibg_udid and safe_md5, or calls initUdid when no full pair
 * is found, then shows a toast and either finishes the activity or broadcasts a tab switch. On
 * failure it only shows a toast.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import selnotia.cache.DataCache;
import selnotia.koudaits.R;
import selnotia.log.Logger;

class UserHomeLogoutListener implements View.OnClickListener
{
    final UserHomeActivity activity;
    UserHomeLogoutListener(UserHomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if(UserHomeActivity.logout(activity.db))
        {
            String udid_tmp = activity.kvStore.getValue(activity.getString(R.string.device_tmp_user_udid));
            String md5_tmp = activity.kvStore.getValue(activity.getString(R.string.device_tmp_user_md5));
            // If either value is missing from kvStore, both are read again from DataCache, so the
            // pair always comes from a single store.
            if(udid_tmp == null || md5_tmp == null)
            {
                DataCache dc = new DataCache(activity.kvStore.getContext());
                udid_tmp = dc.getValue(activity.getString(R.string.device_tmp_user_udid));
                md5_tmp = dc.getValue(activity.getString(R.string.device_tmp_user_md5));
                Logger.log(SelnotiaBaseActivity.TAG, "get device-tmp-udid from sd! udid:" + udid_tmp);
            }
            if(udid_tmp != null && md5_tmp != null)
            {
                Logger.log(SelnotiaBaseActivity.TAG, "recover device-tmp-udid:" + udid_tmp);
                activity.kvStore.put("ibg_udid", udid_tmp, "");
                activity.kvStore.put("safe_md5", md5_tmp, "");
            } else
            {
                activity.initUdid();
            }
            Toast.makeText(activity, "\u9000\u51FA\u6210\u529F", Toast.LENGTH_LONG).show();
            // When userStart is set the activity finishes and no tab broadcast is sent; otherwise
            // it stays open and the broadcast is sent.
            if(activity.userStart)
            {
                activity.finish();
            } else
            {
                Intent intent = new Intent(activity.getString(R.string.huashuo_view_action));
                intent.putExtra("tab_id", "\u4E3B\u9875");
                activity.sendBroadcast(intent);
            }
        } else
        {
            Toast.makeText(activity, "\u9000\u51FA\u5931\u8D25", Toast.LENGTH_LONG).show();
        }
    }

}
