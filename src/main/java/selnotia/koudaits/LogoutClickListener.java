/*
 * Logs the user out through DGCUserHomeActivity.logout. On success it restores the device's
 * temporary udid and md5, clears the avatar and refetches user data. It then broadcasts a switch
 * to the home tab and a login-status change.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.cache.DataCache;
import selnotia.log.Logger;

class LogoutClickListener implements View.OnClickListener {
	final DGCUserHomeActivity activity;

	LogoutClickListener(final DGCUserHomeActivity o) {
		activity = o;
	}

	@Override
	public void onClick(View v) {
		if (DGCUserHomeActivity.logout(activity.db)) {
			String savedUdid = activity.kvStore
					.getValue(activity
							.getString(R.string.device_tmp_user_udid));
			String md5 = activity.kvStore.getValue(activity
					.getString(R.string.device_tmp_user_md5));

			// If either value is missing from kvStore, both are read again from a DataCache built
			// on kvStore's context.
			if (savedUdid == null || md5 == null) {
				DataCache dc = new DataCache(activity.kvStore.getContext());
				savedUdid = dc
						.getValue(activity
								.getString(R.string.device_tmp_user_udid));
				md5 = dc.getValue(activity
						.getString(R.string.device_tmp_user_md5));
				Logger.log(SelnotiaBaseActivity.TAG,
						"get device-tmp-udid from sd! udid:" + savedUdid);
			}

			// Both values must be present to be restored as ibg_udid and safe_md5; if either is
			// still null, initUdid is called instead.
			if (savedUdid != null && md5 != null) {
				Logger.log(SelnotiaBaseActivity.TAG, "recover device-tmp-udid:"
						+ savedUdid);
				activity.kvStore.put("ibg_udid", savedUdid, "");
				activity.kvStore.put("safe_md5", md5, "");
			} else {
				activity.initUdid();
			}

			Toast.makeText(activity, "退出成功", Toast.LENGTH_LONG).show();
			// DGCMainActivity.instance must be set, or this line throws NullPointerException.
			DGCMainActivity.instance.setAvatarBitmap((Bitmap) null);
			 activity.fetchUserData();

			String viewAction = activity.getString(R.string.huashuo_view_action);
			// The first broadcast asks the tab screen to show 主页, and the second sends the
			// login-status action. The second intent is kept in activity.intent.
			Intent tabIntent = new Intent(viewAction);
			tabIntent.putExtra("tab_id", "主页");
			activity.sendBroadcast(tabIntent);

			String cmd = activity.getString(R.string.user_login_status_action);
			activity.intent = new Intent(cmd);
			activity.sendBroadcast(activity.intent);
		} else {
			Toast.makeText(activity, "退出失败", Toast.LENGTH_LONG).show();
		}
	}
}
