package selnotia.net;

import android.widget.Toast;

/**
 * Tells the user, after the host changed and the login was dropped, to log in again.
 */
class ServerChangeTask implements Runnable {
	final ServicePathManager manager;

	ServerChangeTask(ServicePathManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		Toast.makeText(manager.context, "服务器已更换，请重新登录", Toast.LENGTH_LONG).show();
	}
}
