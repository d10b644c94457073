/*
 * Lists the common-function channels that PindaoInfoParser.buildCommChannels returns, one row
 * each, in a ListView driven by PindaoJiaAdapter. Each row is marked followed when the channel
 * cache holds an entry with the same title under kind "comm_fuc". Tapping a row starts the intent
 * that PindaoInfoParser.createFuncIntent builds for that channel.
 */
package selnotia.pindao;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.CutImageLoader;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

public class PindaoJiaCommFuncActivity  extends SelnotiaBaseActivity 
implements AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider {
	
	public String logTag = "PindaoKindSelectAcvtivity-TAG";

	ListView listView = null;

	/**
	 * Same list and order as the adapter's data, so a click position indexes it directly.
	 */
	ArrayList<PindaoItem> items = null;
	
	PindaoJiaAdapter adapter = null;
	
	View searchArea = null;
	
	PindaoInfoParser pindaoHelper = null;
	PindaoInfoCacher pindaoStore = null;
    CutImageLoader imageLoader = null;
    
    TitleLayout titleLayout = null;

	@Override
	public PortalInfo getPortalInfo() {	
		return InnerPage.buildItem(titleLayout.getTitle());
	} // public PortalInfo getPortalInfo()
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.pindao_jia_list2);

		// Icons are cut to 120x120, and the resource bitmap is set as the loader's default image.
		imageLoader = new CutImageLoader(this, 120, 120);		
		imageLoader.defaultBitmap = 
				imageLoader.loadResourceBitmap(R.drawable.chanel_picture_new);
		
        pindaoStore =  
        		new PindaoInfoCacher(this, kvStore, imageLoader, false, null, null);
		
		pindaoHelper = new PindaoInfoParser(this);
		
		initTitle();
		initList();

	} // public void onCreate(Bundle savedInstanceState)

	void initList() {
		listView = (ListView) findViewById(R.id.list);
		
		searchArea = findViewById(R.id.search_area);
		// The shared layout has a search area that is not used on this screen.
		searchArea.setVisibility(View.GONE);

		// [ 初始化pindao内容
		
		ArrayList<PindaoInfo2>  havePindaos = 
				pindaoHelper.buildCommChannels();
		
		items = new ArrayList<PindaoItem>();
		
		for(int i = 0; i < havePindaos.size() ; i ++ ) {		
			PindaoInfo2 pinfo = havePindaos.get(i);
			
			PindaoItem item = new PindaoItem();
			item.title = pinfo.title;
			// indexOfItem gives a negative index when the title is not cached under "comm_fuc",
			// which leaves followed false.
			item.followed = 
					(pindaoStore.indexOfItem(pinfo.title, "comm_fuc") >= 0);
			
			item.checked = false;
			item.expanded = false;
			item.logo = pinfo.icon;
			item.info = pinfo;
			items.add(item);
		}// for(int i = 0; i < havePindaos.size() ; i ++ )
		
		// ]
		
		adapter = new PindaoJiaAdapter(this, items, pindaoStore);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	} // void initList()
		
	void initTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("常用功能");
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, true, false);
	}// void initTitle() 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The list is built once in initList, so a position from the adapter always falls inside
		// items.
		PindaoItem pinfo = items.get(position);
		startActivity(pindaoHelper.createFuncIntent(pinfo.info));
		
	} // public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	
}// public class PindaoJiaCommFuncActivity  extends SelnotiaBaseActivity
