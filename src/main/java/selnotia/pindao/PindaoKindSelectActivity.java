/*
 * Builds a list of channel kinds from a string-array resource, gives each kind an icon by
 * position, and opens a different activity depending on keywords found in the tapped kind's name.
 * onCreate requests the window features before setContentView. It then runs initTitle before
 * initList, and getPortalInfo reads its title back from the titleLayout that initTitle fills in.
 * Every resume broadcasts an action whose name is taken from a string resource.
 */
package selnotia.pindao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.HuashuoMainActivity;
import selnotia.koudaits.R;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

public class PindaoKindSelectActivity extends SelnotiaBaseActivity implements  AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider{
	public String logTag="PindaoKindSelectAcvtivity-TAG";
	
	ListView listView=null;

	ArrayList<KindItem> items = null;
	PindaoKindAdapter adapter = null;

	/**
	 * Icons pair with kindNames by index, so with these three icons a fourth or later kind gets a
	 * null icon.
	 */
	int[] iconIds = {R.drawable.chanel_picture_new, R.drawable.chanel_picture_life, R.drawable.attention_usually};
	String[] kindNames = null;

	TitleLayout titleLayout=null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Android requires requestWindowFeature before setContentView; calling it afterwards
		 // throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		 setContentView(R.layout.pindao_kind_select);
		
		initTitle();
		initList();
	}

	void initList(){
		listView=(ListView)findViewById(R.id.list);
		
		kindNames = getResources().getStringArray(R.array.pindao_kind_strs);

		items  = new ArrayList<KindItem>();

		// kinds beyond the icon list get no icon
		for(int i=0;i<kindNames.length;i++){
			KindItem item = new KindItem();
			item.name=kindNames[i];
			if(i<iconIds.length){
				item.icon=getResources().getDrawable(iconIds[i]);
			}else{
				item.icon=null;
			}
			items.add(item);
		}
		
		adapter = new PindaoKindAdapter(this, items);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

	}

	@Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first one straight after onCreate.
        sendBroadcast(new Intent(getResources().getString(R.string.pindao_list_need_refresh)));
    }

	@Override
	public PortalInfo getPortalInfo() {
		// titleLayout must already be set by initTitle, or this dereference fails.
		return InnerPage.buildItem(titleLayout.getTitle());
	}
	
	void initTitle(){
		titleLayout = (TitleLayout)findViewById(R.id.title_area);
		titleLayout.setTitle("关注频道"); 
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, true, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		KindItem item = items.get(position);
		// The checks run in order and the first match wins, so a name holding both keywords of the
		// third test never reaches the last branch. A name matching no test starts nothing.
		if(item.name.indexOf("功能")>=0){
			startActivity(new Intent(this, PindaoJiaCommFuncActivity.class));
		}else if(item.name.indexOf("生活频道")>=0){
			startActivity(new Intent(this, PindaoJiaLifeFuncActivity.class));
		}else if(item.name.indexOf("关注")>=0 && item.name.indexOf("话说")>=0){
			startActivity(new Intent(this, PindaoJiaHuashuoActivity.class));
		}else if(item.name.indexOf("创建")>=0){
			startActivity(new Intent(this, PindaoHuashuoCreatorActivity.class));
		}else if (item.name.indexOf("关注")>=0 && item.name.indexOf("生活")>=0) {
		    Intent intent = new Intent(this, HuashuoMainActivity.class);
		    // The destination activity gets the boolean extra "user_start" set to true.
		    intent.putExtra("user_start", true);
		    startActivity(intent);
        }
	}
}
