package selnotia.fromzjtxpost;

import android.content.Context;

import java.util.List;

/**
 * 发帖相关界面共用的数据。
 */
public class AppCache {
	/** BitmapUtil3.getAppDir 用它取应用名。 */
	public static Context appContext;
	/** 主界面启动时读出的相册照片。 */
	public static List<PhotoInfo> photoList;
}
