package selnotia.koudaits;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Marks the sliding menu as closed
 */
class MenuClosedListener implements SlidingMenu.OnCloseListener {
    final HuashuoViewMenuActivity activity;

    MenuClosedListener(HuashuoViewMenuActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onClose() {
            // The flag is static in AppState, shared by every screen that reads it.
            AppState.defaultSlidingMenuOpen = false;
        }
    }
