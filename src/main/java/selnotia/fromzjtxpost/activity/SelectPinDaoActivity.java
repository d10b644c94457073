/*
 * Lets the user pick a channel from a list. onCreate asks PindaoPrefs.requestTjList for a list and
 * shows it if loadPindaos already has one, otherwise falls back to AppCache.pindaoList. Row taps
 * go to SelectPinDaoItemClickListener, and Back closes the screen with the dialog_exit animation.
 */
package selnotia.fromzjtxpost.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.adapter.PindaoAdapter;
import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoPrefs;
import selnotia.store.PrefStore;
import selnotia.widget.TitleSimpleLayout;

import java.util.List;

/**
 * 选择频道的界面
 */
public class SelectPinDaoActivity extends Activity {
	
	//频道列表
	private List<PindaoInfo2> pindaos;
	//频道适配器
	private PindaoAdapter pindaoAdapter;
	//频道控件
	private ListView pindaoListView;
	private PindaoPrefs pindaoLoader;
	private PrefStore settings;
	private String homeExtra=null;
	
	TitleSimpleLayout titleLayout;

	List<PindaoInfo2> loadedPindaos ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_select_pindao);
		pindaoLoader = new PindaoPrefs(this);

		 settings = new PrefStore(this);
	
		 
		 homeExtra = getIntent().getStringExtra("home");
		 
		// Each call to loadPindaos starts a new request and returns whatever loadedPindaos holds
		// at that moment, so the requested list is shown only if its callback has already run;
		// otherwise the AppCache list is used.
		if ( loadPindaos() != null) {
			pindaos = loadPindaos();
		} else {
			pindaos = AppCache.pindaoList;
		}

		titleLayout = (TitleSimpleLayout )findViewById(R.id.title_area);
		titleLayout.setTitle(getResources().getString(R.string.post_chose_channel));
		pindaoListView = (ListView) findViewById(R.id.select_pindao_list);
		pindaoListView.setOnItemClickListener(new SelectPinDaoItemClickListener(this));
		pindaoAdapter = new PindaoAdapter(this, pindaos,null);
		pindaoListView.setAdapter(pindaoAdapter);
		
	}

	/**
	 * Returns loadedPindaos right after starting the request; it stays null until a
	 * handlePindaoLoaded callback stores a list.
	 */
	public List<PindaoInfo2> loadPindaos(){		
		
		settings.getString("login_phone");
		
		settings.getString("ibg_udid");
		
		pindaoLoader.requestTjList(
				new PindaoPrefs.PindaoLoaded() {
					
					@Override
					public void handlePindaoLoaded(List<PindaoInfo2> lst) {
						loadedPindaos = lst ;
					}
				}
		);
		
		return loadedPindaos;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Calling overridePendingTransition right after finish sets the closing animation:
				// none for the screen underneath and dialog_exit for this one.
				finish();
				overridePendingTransition(0,R.anim.dialog_exit);
			}
			break;
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
}
