package selnotia.basic;

import android.app.ActivityGroup;

/**
 * 承载多个子页面（标签页）的 ActivityGroup：子页面由 getLocalActivityManager() 启动，
 * 其窗口的 decor view 放进本页面的布局里。
 */
public class SelnotiaActivityGroup extends ActivityGroup {
}
