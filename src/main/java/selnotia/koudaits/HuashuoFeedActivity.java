package selnotia.koudaits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import selnotia.basic.SelnotiaActivityGroup;
import selnotia.log.Logger;
import selnotia.sns.UserFeedsActivity;
import selnotia.widget.TabColorLayout;
import selnotia.widget.TitleSimpleLayout;

/**
 * "动态" tab of the main screens: three feed lists (@我 k=4, 朋友们 k=2, 所有动态 k=1) of
 * UserFeedsActivity, each started once and rebuilt when its tab is chosen again.
 */
public class HuashuoFeedActivity extends SelnotiaActivityGroup
{
	public static String TAG = "HuashuoFeedActivity-TAG";

	static final int [] FEED_KINDS = { 4, 2, 1 };

	TabColorLayout tabLayout = null;
	LinearLayout rootView = null;
	View [] pageViews = new View[FEED_KINDS.length];
	/** Grows on every rebuild, so a rebuilt list starts under an id not used before. */
	String [] pageKeys = { "0", "1", "2" };
	View currentView = null;
	int currentTab = -1;
	boolean needsRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dgc_feed_list);

		TitleSimpleLayout titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setButtonsVisible(false, false);
		titleLayout.setTitle(getString(R.string.dgc_feeds));

		rootView = (LinearLayout) findViewById(R.id.root_view);
		tabLayout = (TabColorLayout) findViewById(R.id.tab);
		tabLayout.addTab("@我", new HuashuoFeedFirstTabClickListener(this));
		tabLayout.addTab("朋友们", new HuashuoFeedSecondTabClickListener(this));
		tabLayout.addTab("所有动态", new HuashuoFeedThirdTabClickListener(this));

		// Opened from a news notification: the friends' feeds first.
		showTab(getIntent().getBooleanExtra("tab_ntf", false) ? 1 : 0);
	}

	/**
	 * Choosing the shown tab again with needsRefresh set reloads its list.
	 */
	synchronized void showTab(int i)
	{
		tabLayout.setPressedPos(i);
		if ( pageViews[i] == null || (i == currentTab && needsRefresh) )
		{
			needsRefresh = false;
			pageViews[i] = createPage(i);
		}
		if ( currentView != null )
			rootView.removeView(currentView);
		currentView = pageViews[i];
		if ( currentView != null )
			rootView.addView(currentView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		else
			Toast.makeText(this, "该页面无法启动", Toast.LENGTH_LONG).show();
		currentTab = i;
	}

	View createPage(int i)
	{
		String oldKey = pageViews[i] != null ? "huashuoFeedView:" + pageKeys[i] : null;
		pageKeys[i] = pageKeys[i] + i;

		Intent intent = new Intent(this, UserFeedsActivity.class);
		intent.putExtra("user_start", false);
		intent.putExtra("k", FEED_KINDS[i]);
		intent.putExtra("refresh", oldKey != null);
		View page = getLocalActivityManager().startActivity("huashuoFeedView:" + pageKeys[i],
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();

		if ( oldKey != null )
		{
			if ( currentView == pageViews[i] )
			{
				rootView.removeView(currentView);
				currentView = null;
			}
			getLocalActivityManager().destroyActivity(oldKey, true);
			Logger.log(TAG, "destroyActivity:" + oldKey);
		}
		return page;
	}
}
