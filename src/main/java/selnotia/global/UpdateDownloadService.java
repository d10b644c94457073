/*
 * Downloads an update package to external storage, reports progress in a notification built from
 * RemoteViews, and opens the package installer when the file is complete. onStartCommand forwards
 * to onStart, which, given "url" and "apk" extras, prepares the notification and schedules
 * startDownload; an intent whose "stop" extra is true cancels the running download instead.
 * startDownload creates a DownloadTask, whose constructor sets apkPath and the FileDownloader, and
 * runs it on a new thread. Size reports travel as messages to ProgressHandler, which updates the
 * notification on the main thread. The fields downloader, totalSize, notification, remoteViews and
 * pendingIntent are shared by these steps.
 */
package selnotia.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import selnotia.store.PrefStore;
import selnotia.download.FileDownloader;
import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;
import selnotia.log.Logger;

import java.io.File;
import java.io.IOException;

public class UpdateDownloadService extends Service {

	/**
	 * APP存放下载软件的目录
	 */
	final String appDirName = "selnotia";
	/**
	 * 下载保存路径
	 */
	final String apkDirName = "down_apk";

	public String logTag = "UpdateDownloadService-TAG";

	CutImageLoader imageLoader = null;

	Context context = null;

	String url = null;

	String apkName = null;

	String apkPath = null;

	PrefStore cacheDb = null;

	NotificationManager notificationManager;

	Notification notification;

	RemoteViews remoteViews;

	PendingIntent pendingIntent;

	FileDownloader downloader;

	/**
	 * Created along with the service, so it runs on the main thread's looper; the download thread
	 * only sends it messages.
	 */
	Handler progressHandler = new ProgressHandler();

	int totalSize = 0;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * 更新UI
	 */
	private final class ProgressHandler extends Handler {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				int size = msg.getData().getInt("size");

				// Example: 512000 of 2048000 bytes gives 25. Once size reaches totalSize the
				// notification switches to the install wording and the installer is started.
				int percent = (int) (((float) size / totalSize) * 100);

				if (totalSize <= size) { // 下载完成

					showNotification("安装");
					updateProgress(percent);

					context.startActivity(createInstallIntent());

				} else {

					updateProgress(percent);

				}

				break;

			}
		}
	}

	public void onCreate() {

		Logger.log(logTag, "into onCreate");

		
		context = this.getApplicationContext();
	}

	/**
	 * Builds an ACTION_VIEW intent on the file at apkPath with the package-archive MIME type;
	 * NEW_TASK is needed because a service context starts it.
	 */
	Intent createInstallIntent() {

		// 打开下载好的apk进行安装
		Uri uri = Uri.fromFile(new File(this.apkPath));
		Intent installIntent = new Intent(Intent.ACTION_VIEW);

		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		installIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");

		return installIntent;

	}

	public void onDestroy() {

		Logger.log(logTag, "into onDestroy");

	}

	long startTime = 0;

	public void onStart(Intent intent, int startId) {

		if (intent == null) {
			return;
		}

		startTime = System.currentTimeMillis();

		Logger.log(logTag, " onStart!");

		this.context = this.getApplicationContext();

		if (!intent.hasExtra("stop")) {

			url = intent.getStringExtra("url");
			apkName = intent.getStringExtra("apk");

			showNotification("正在");

			// The start is posted with a 10 ms delay on the main thread, after the notification
			// has been prepared; startDownload shows its own errors, and anything else thrown is
			// swallowed here.
			new Handler().postDelayed(new Runnable() {
				public void run() {

					try {

						startDownload();

					} catch (Exception e) {

					}

				}
			}, 10);

		} else if (intent.hasExtra("stop") && intent.getBooleanExtra("stop", true)) {
			
			// Marks the current downloader as stopped, after which updateProgress posts nothing
			// more.
			if (downloader != null) {
				downloader.stopped = true;
			}
			Toast.makeText(context, "已经取消下载更新", Toast.LENGTH_SHORT)
			.show();

		}

	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		onStart(intent, startId);

		// START_REDELIVER_INTENT makes the system deliver the last intent again if the process is
		// killed, which starts the download again.
		return START_REDELIVER_INTENT;
	}

	void startDownload() {

		try {

			DownloadTask task = new DownloadTask(this.url);

			// Cleared after DownloadTask's constructor has set a new downloader, so an earlier
			// cancel doesn't block this run's progress updates.
			downloader.stopped = false;

			new Thread(task).start();// 开始下载
		} catch (Exception e) {
			Toast.makeText(context, "后台下载更新失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * Only builds a fresh notification and its views; nothing is shown until updateProgress posts
	 * it. The pause title drops the click-to-cancel suffix, and a title containing the install
	 * word gets install wording instead.
	 */
	void showNotification(String title) {

		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String tickText = title + "下载“"
				+ context.getString(R.string.app_name) + "”的更新"
				+ (title.equals("暂停") ? "" : "(点击取消)");

		if (title.indexOf("安装") >= 0) {
			tickText = title + "“" + context.getString(R.string.app_name)
					+ "”的更新（点击安装） ";
		}

		notification = new Notification(android.R.drawable.stat_sys_download, tickText, System
				.currentTimeMillis());

		notification.flags = Notification.FLAG_AUTO_CANCEL;

		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.down_file_ntf);
		remoteViews.setImageViewResource(R.id.img, R.drawable.update_zbt);
		remoteViews.setTextViewText(R.id.down_file_tips, tickText);

		pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

	}

	int lastPercent = 0;

	/**
	 * Posts under the fixed id R.id.img, so each call replaces the previous notification. At 100%
	 * a tap opens the installer; below that a tap sends this service a "stop" intent; at -1 the
	 * last percent is shown with no tap action.
	 */
	void updateProgress(int percent) {

		/*
		 * percent 为 -1 时沿用上次的进度，且不设置点击事件
		 */

		int shownPercent = percent >= 0 ? percent : lastPercent;
		lastPercent = shownPercent;

		if (!downloader.stopped) {
			remoteViews.setTextViewText(R.id.progressPercent, shownPercent + "%");
			remoteViews.setProgressBar(R.id.progressBar, 100, shownPercent, false);
			notification.contentView = remoteViews;

			if (shownPercent == 100) {

				notification.flags = Notification.FLAG_AUTO_CANCEL;

				pendingIntent = PendingIntent.getActivity(context, 0,
						this.createInstallIntent(),
						PendingIntent.FLAG_CANCEL_CURRENT);

			} else {

				notification.flags = Notification.FLAG_AUTO_CANCEL;

				Intent downServiceIntent = new Intent("android.intent.action.RUN");

				downServiceIntent.setClass(context,
						UpdateDownloadService.class);

				downServiceIntent.putExtra("stop", true);

				pendingIntent = percent == -1 ? null : PendingIntent
						.getService(context, 0, downServiceIntent, 0);
			}

			notification.contentIntent = pendingIntent;

			notificationManager.notify(R.id.img, notification);
		}
	}

	/**
	 * Performs one download; its constructor runs on the thread that calls startDownload, creates
	 * the target folder and the FileDownloader, and reads the file size into totalSize.
	 */
	class DownloadTask implements Runnable {

		public DownloadTask(String url) throws IOException {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// 创建文件保存目录
				String sdDirectoryPath = Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ appDirName
						+ File.separator + apkDirName;

				apkPath = sdDirectoryPath + File.separator + apkName;
				File updateFileDir = new File(sdDirectoryPath);
				if (!updateFileDir.exists()) {
					updateFileDir.mkdirs();
				}
				downloader = new FileDownloader(url, updateFileDir, 3,
						UpdateDownloadService.this.getApplicationContext());

				totalSize = downloader.fileSize;

			} else {

				Toast.makeText(getApplicationContext(), "SD卡不存在或写保护!",
						Toast.LENGTH_LONG).show();

				// Without mounted storage no downloader is created here.
				return;
			}
		}

		@Override
		public void run() {
			try {

				// Each size report becomes a what=1 message carrying "size"; getData creates the
				// bundle on first use.
				downloader.download(new FileDownloader.OnDownloadListener() {

					public void OnDownloadSize(int size) {

						Message msg = new Message();
						msg.what = 1;
						msg.getData().putInt("size", size);

						progressHandler.sendMessage(msg);

					}
				});
			} catch (Exception e) {
				// On failure the pause notification comes first, then updateProgress(-1) while
				// downloader.stopped is still false so it gets posted, then stopped is set, which
				// blocks later updates. The toast is posted to the handler because it must be
				// shown from a looper thread.
				showNotification("暂停");
				updateProgress(-1);
				downloader.stopped = true;
				progressHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(context,
								"出现下载异常，暂停 下载，点击后重新开始", Toast.LENGTH_LONG)
								.show();
					}
				});
				e.printStackTrace();

			}
		}
	}

}
