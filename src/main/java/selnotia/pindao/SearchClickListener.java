package selnotia.pindao;

import android.app.AlertDialog;
import android.view.View;

import selnotia.koudaits.R;

class SearchClickListener implements View.OnClickListener {
	final PindaoJiaHuashuoActivity activity;

	SearchClickListener(final PindaoJiaHuashuoActivity pindaoJiaHuashuoActivity) {
		activity = pindaoJiaHuashuoActivity;
	}

	@Override
	public void onClick(View v) {
		String keyword = activity.keyInput.getText().toString();
		// An empty keyword shows a hint dialog and leaves the current list, mode, keyword and page
		// untouched.
		if (keyword != null && keyword.length() > 0) {
			// search mode
			activity.mode = 2;
			activity.keyword = keyword;
			activity.searchUrl = activity
					.getString(R.string.bbs_kinds_query_url);
			// The old results are cleared before the search page loads, so results never mix.
			activity.clearList();
			activity.loadPage();
		} else {
			new AlertDialog.Builder(activity)
					.setTitle("请您输入正确的搜索关键词")
					.setMessage("可以为频道名称或者频道ID")
					.create().show();
		}
	}
}
