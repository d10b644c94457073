/*
 * Shows locally saved portal records in a list and opens one when tapped. onResume reloads the
 * records through CsSaver each time, rebuilds the adapter and shows an empty-state message when
 * there are none. A tap maps the list position to an entry, parses its text with PortalManager and
 * lets the parsed entry open itself. The title bar also offers refresh and share, with the share
 * info built from a fixed page title.
 */
package selnotia.sns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.imgtext.CsEntry;
import selnotia.imgtext.CsSaver;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalEntry;
import selnotia.imgtext.PortalInfo;
import selnotia.imgtext.PortalManager;
import selnotia.koudaits.R;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleLayout;

import java.util.List;

/**
 * 浏览历史：本地保存的传送门记录，最新的在前；点一条打开它的传送门。
 */
public class UserCsHistoryActivity extends SelnotiaBaseActivity implements AdapterView.OnItemClickListener,
		CSShareLayout.PortalInfoProvider {

	public static String logTag = "UserCsHistoryActivity-TAG";

	ListView listView = null;
	View loadResultView = null;
	TextView retInfoText = null;
	TitleLayout titleLayout = null;
	List<CsEntry> entries = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_comm_pull2refresh);

		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("浏览历史");
		titleLayout.setRefreshListener(new CsHistoryReloadListener(this));
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, true, true);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		// The spinner from the shared layout is hidden at once, because CsSaver.load returns the
		// records directly rather than through a callback.
		findViewById(R.id.loading).setVisibility(View.GONE);
		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView) findViewById(R.id.ret_info);
		findViewById(R.id.refresh).setOnClickListener(new CsHistoryReloadListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading in onResume rather than onCreate picks up records added while another screen
		// was in front.
		loadHistory();
	}

	/** 每次回到本页都重新读，刚浏览过的在最前 */
	void loadHistory() {
		entries = new CsSaver(this).load();
		listView.setAdapter(new CsRecordAdapter(this, entries));
		// Zero records shows the empty-state panel; otherwise the panel is hidden, so a message
		// from an earlier visit does not linger.
		if (entries.size() == 0) {
			retInfoText.setText("还没有浏览记录");
			loadResultView.setVisibility(View.VISIBLE);
		} else
			loadResultView.setVisibility(View.GONE);
	}

	@Override
	public PortalInfo getPortalInfo() {
		return InnerPage.buildItem("浏览历史");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift positions: with one header, position 3 maps to entry 2. Taps on
		// headers, taps beyond the list and taps before history has loaded are ignored.
		int pos = position - listView.getHeaderViewsCount();
		if (entries == null || pos < 0 || pos >= entries.size())
			return;
		// The text view serves as the view argument both here and in onClick below. A null result
		// means the text is not a recognised portal, so a toast is shown instead.
		PortalEntry entry = PortalManager.instance.parse(retInfoText, entries.get(pos).csText);
		if (entry == null) {
			Toast.makeText(this, "未知的传送门", Toast.LENGTH_SHORT).show();
			return;
		}
		// 和点正文里的传送门一样打开（页面类的传送门没有 Intent，由 onClick 打开）
		entry.onClick(retInfoText);
	}
}
