package selnotia.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run under Robolectric instead of its own shadow. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
