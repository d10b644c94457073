package selnotia.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the real TabActivity run under Robolectric. */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivity {
}
