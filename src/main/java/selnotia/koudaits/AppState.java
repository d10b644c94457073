package selnotia.koudaits;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import selnotia.basic.UserHomeActivity;

/**
 * Process-wide static state; every reference stays null until some screen sets it.
 */
public class AppState
{
  public static boolean defaultSlidingMenuOpen = false;
  public static boolean defaultEnabled = true;
  public static SlidingMenu slidingMenu = null;
  public static NotifyCenter panel = null;
  public static UserHomeActivity userHomeActivity = null;
  
  public static boolean isSlidingMenuOpen()
  {
    // Uses the default flag while no sliding menu is set.
    return slidingMenu != null ? slidingMenu.isMenuShowing() : defaultSlidingMenuOpen;
  }
  
  /**
   * Any request but the status poll itself counts as user activity: the panel polls the user
   * status again.
   */
  public static void onRequestStart()
  {
    tryDismissPanel();
  }
  
  public static boolean tryDismissPanel()
  {
    // Returns false when no panel is set.
    if ( panel != null )
    {
      panel.startRefreshThread();
      return true;
    }
    else
      return false;
  }
}
