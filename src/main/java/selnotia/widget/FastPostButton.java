/*
 * Image button that opens a dialog listing channels to post in. The first click builds the dialog
 * through ensurePopup: a PindaoInfoCacher, a list from getPindaoSelectList and a
 * PindaoSelectAdapter over it. Later clicks reuse that dialog. Choosing a row closes the dialog
 * and starts either a new-post screen for that channel or one of two other channel screens. When
 * the cacher reports a changed item, onItemChanged refreshes the list's adapter.
 */
package selnotia.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import selnotia.image.CutImageLoader;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsNewPostActivity;
import selnotia.log.DisplayUtil;
import selnotia.log.ListViewUtil;
import selnotia.log.Logger;
import selnotia.pindao.PindaoHuashuoCreatorActivity;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.pindao.PindaoJiaHuashuoActivity;
import selnotia.pindao.PindaoSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FastPostButton extends ImageView 
	implements android.widget.AdapterView.OnItemClickListener, PindaoInfoCacher.PindaoItemListener {
	public static String logTag = "FastPostButton-TAG";
	
	Context context = null;
	
	ListView listView = null;
	PindaoInfoParser pindaoHelper = null;
	PindaoInfoCacher pindaoManager = null;
	LayoutInflater inflater = null;
	ArrayList<PindaoInfo2> selectList = null;
	PindaoInfo2 currentItem = null;
	CutImageLoader imageLoader = null;
	MessageDialog popupDialog = null;
	
	public FastPostButton(Context context) {
		super(context, null);
		init(context);
	}

	public FastPostButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FastPostButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	void init(Context ctx) {
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
		// Images are cut to 100 by 100.
		imageLoader = new CutImageLoader(ctx, 100, 100);
		pindaoHelper = new PindaoInfoParser(ctx);
		
		setBackgroundResource(R.drawable.say_fast_icon2);
		
		setOnClickListener(
			new OnClickListener() {
				public void onClick(View view) {
					showPopup();
				}
			}
		);
	}

	@Override
	public void onItemChanged(PindaoInfo2 item) {
		if(item != null && listView != null) {
			Logger.log(logTag, "into imageChanged：" + item.title);
			// The cast requires the list's adapter to be the PindaoSelectAdapter set in
			// ensurePopup.
			final PindaoSelectAdapter adapter = 
					(PindaoSelectAdapter)listView.getAdapter();
			if(adapter != null) {
				Logger.log(logTag, "listView adapter-notifyDataSetChanged()");
				// new Handler() binds to the calling thread's Looper, so onItemChanged must run on
				// a thread that has one. The refresh runs 50 ms later on that thread.
				new Handler().postDelayed(
					new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
						}
					}, 50L
				);
			}
		}
	}
	
	public void ensurePopup() {
		// Builds the view, list and dialog only when either the list or the dialog is missing. The
		// cacher is kept across rebuilds, while the channel list is reloaded on each rebuild.
		if(listView == null || popupDialog == null) {
			View popupView = inflater.inflate(R.layout.pindao_select_view, null);
			listView = (ListView)popupView.findViewById(R.id.list);

			pindaoManager = 
					pindaoManager == null ? new PindaoInfoCacher(
							context, null, imageLoader, true, 
							new PindaoListCallback(this), this) : pindaoManager;

			selectList = getPindaoSelectList();
			PindaoSelectAdapter adapter = new PindaoSelectAdapter(context, selectList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			// Passes 55dp in pixels plus 4 as the per-row height.
			ListViewUtil.setListHeight(listView, 
					DisplayUtil.dipToPx(context, 55.0) + 4);

			popupDialog = MessageDialog.create(context).setTitle("选择频道，快速发言").setBody(popupView);
			popupDialog.setAlign(0);
			popupDialog.setOutsideDismiss(true);
			popupDialog.setButtonsVisibility(View.GONE);
		}
	}
	
	public void showPopup() {
		ensurePopup();
		popupDialog.show();
	}

	PindaoInfo2 getPublicPindaoItem() {
		PindaoInfo2 newsItem = new PindaoInfo2();

		newsItem.id = context.getString(R.string.pindao_public_id);
		newsItem.title = context.getString(R.string.pindao_public_title);
		newsItem.icon = context.getResources().getDrawable(R.drawable.default_p_small);
		
		return newsItem;
	}
	
	PindaoInfo2 getNmPindaoItem() {
		PindaoInfo2 newsItem = new PindaoInfo2();
		
		newsItem.id = context.getString(R.string.nms_pindao_id);
		newsItem.title = context.getString(R.string.nms_pindao_title);
		newsItem.icon = context.getResources().getDrawable(R.drawable.nm);
		
		return newsItem;
	}

	/**
	 * True only when an entry matches both the kind and the id of item. A null or empty list, a
	 * null item, or an item without kind or id gives false.
	 */
	boolean containsItem(ArrayList<PindaoInfo2> list, PindaoInfo2 item) {
		if(list != null && list.size() > 0 && item != null) {
			for(int i = 0; i < list.size(); i++) {
				PindaoInfo2 t = list.get(i);
				if(item.kind != null && item.id != null && 
						item.kind.equals(t.kind) && item.id.equals(t.id)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Order of the result: the public channel, then the nm channel, each only if the stored list
	 * contains it, then database channels whose kind passes isHuashuoKind, in database order. htb
	 * records ids already added, so a database entry with a repeated id is skipped. Example: if
	 * the stored list holds the public channel and the database holds A, B and A again, the result
	 * is public, A, B.
	 */
	ArrayList<PindaoInfo2> getPindaoSelectList() {
		HashMap<String, String> htb = new HashMap<String, String>();
		ArrayList<PindaoInfo2> retval = new ArrayList<PindaoInfo2>();
		ArrayList<PindaoInfo2> dbPdList = pindaoManager.loadPindaoList();
		// Without prefs there is no stored list, so neither fixed channel is added.
		ArrayList<PindaoInfo2> prefPdList = 
				pindaoManager.getPrefs() != null ? 
						pindaoManager.getPindaoList() : null;
		
		currentItem = getPublicPindaoItem();
		currentItem.kind = "comm_fuc";
		if(containsItem(prefPdList, currentItem)) {
			retval.add(currentItem);
			htb.put(currentItem.id, "");
		}
		
		currentItem = getNmPindaoItem();
		currentItem.kind = "huashuo_pd";
		if(containsItem(prefPdList, currentItem)) {
			retval.add(currentItem);
			htb.put(currentItem.id, "");
		}
		
		/**
		 * data base
		 */
		for(int i = 0; i < dbPdList.size(); i++) {
			PindaoInfo2 item = dbPdList.get(i);
			if(PindaoInfoParser.isHuashuoKind(item.kind)) {
				if(htb.get(item.id) == null){
					htb.put(item.id, "");
					retval.add(item);
				}
			}
		}
		
		return retval;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the header rows so that position maps to an index in selectList, which must
		// still match what the adapter shows.
		int pos = position - listView.getHeaderViewsCount();
		PindaoInfo2 pindaoItem = selectList.get(pos);
		this.popupDialog.dismiss();
		this.popupDialog.cancel();
		// Only "more_plus" rows branch on their title: the fixed title opens
		// PindaoJiaHuashuoActivity, and any other title opens the creator screen.
		if(pindaoItem.kind != null && pindaoItem.kind.equals("more_plus")) {
			if(pindaoItem.title.equals("关注频道")) {
				Intent intent = new Intent(context, PindaoJiaHuashuoActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, PindaoHuashuoCreatorActivity.class);
				context.startActivity(intent);
			}
		} else {
			// The "kind_id" extra carries the channel's id and the "kind" extra carries its title.
			Intent intent = new Intent(context, LbbsNewPostActivity.class);
			intent.putExtra("kind_id", pindaoItem.id);
			intent.putExtra("kind", pindaoItem.title);
			context.startActivity(intent);
		}
	}
	
}
