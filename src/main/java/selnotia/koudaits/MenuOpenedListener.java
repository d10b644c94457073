package selnotia.koudaits;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Marks the sliding menu as open
 */
class MenuOpenedListener implements SlidingMenu.OnOpenListener {
    final HuashuoViewMenuActivity activity;

    MenuOpenedListener(HuashuoViewMenuActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onOpen() {
            // Set true here; MenuClosedListener sets it back to false.
            AppState.defaultSlidingMenuOpen = true;
        }
    }
