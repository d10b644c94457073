package selnotia.koudaits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import selnotia.basic.UserHomeActivity;
import selnotia.circle.MyCardActivity;
import selnotia.lbbs.LbbsShopHomeActivity;
import selnotia.net.ServicePathManager;
import selnotia.post.MoreInfoWebViewActivity;
import selnotia.sns.UserFriendsViewActivity;

/**
 * Process-wide static state; every reference stays null until some screen sets it.
 */
public class AppState
{
  public static boolean defaultSlidingMenuOpen = false;
  public static boolean defaultEnabled = true;
  public static SlidingMenu slidingMenu = null;
  public static NotifyCenter notifyCenter = null;
  public static UserHomeActivity userHomeActivity = null;
  
  public static boolean isSlidingMenuOpen()
  {
    // Uses the default flag while no sliding menu is set.
    return slidingMenu != null ? slidingMenu.isMenuShowing() : defaultSlidingMenuOpen;
  }
  
  /**
   * Any request but the status poll itself counts as user activity: the notify center polls the user
   * status again.
   */
  public static void onRequestStart()
  {
    restartStatusPolling();
  }
  
  public static boolean restartStatusPolling()
  {
    // Returns false when no notify center is set.
    if ( notifyCenter != null )
    {
      notifyCenter.startRefreshThread();
      return true;
    }
    else
      return false;
  }
  
  // jumpTo 的动作：打开哪个页面，参数是什么
  public static final String jumpFriendsPageAction = "friends_page";
  public static final String jumpCardViewerUserIdAction = "card_viewer:uid";
  public static final String jumpShopHomeShopIdAction = "shop_home:shop_id";
  
  /**
   * Opens the screen the action names, handing it value (user id, shop id; unused for friends).
   */
  public static void jumpTo(Context context, String action, String value)
  {
    Intent intent;
    if ( action.equals(jumpCardViewerUserIdAction) )
      intent = new Intent(context, MyCardActivity.class).putExtra("uid", value);
    else if ( action.equals(jumpShopHomeShopIdAction) )
      intent = new Intent(context, LbbsShopHomeActivity.class).putExtra("shop_id", value);
    else
      intent = new Intent(context, UserFriendsViewActivity.class);
    intent.putExtra("user_start", true);
    context.startActivity(intent);
  }
  
  /**
   * Shows a page of the app's server (path as in the *_url strings) in the web view screen.
   */
  public static void openUrl(Context context, String path)
  {
    Bundle data = new Bundle();
    data.putString("title", context.getString(R.string.app_name));
    data.putString("load_url", "http://" + new ServicePathManager(context).getServicePath() + path);
    context.startActivity(new Intent(context, MoreInfoWebViewActivity.class).putExtra("data", data));
  }
}
