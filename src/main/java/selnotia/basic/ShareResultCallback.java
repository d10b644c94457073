package selnotia.basic;

import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Tells the user how the share ended; the SDK may call back on its own thread, so the message is
 * shown through the activity's handler. A completed share closes the screen.
 */
class ShareResultCallback implements PlatformActionListener, Runnable {
	final UserRegistShareAppActivity activity;
	String message = null;
	boolean done = false;

	ShareResultCallback(UserRegistShareAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		message = "分享成功";
		done = true;
		activity.handler.post(this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		message = "分享失败";
		activity.handler.post(this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		message = "已取消分享";
		activity.handler.post(this);
	}

	@Override
	public void run() {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		if (done)
			activity.finish();
	}
}
