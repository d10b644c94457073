/*
 * Shows channel sections as list rows, each with a title and a four-column grid of that section's
 * items. On every bind, the grid is sized to hold all of its items at LauncherConfig.itemHeight
 * per row, so the whole section shows in full inside the list row. The grid then gets a fresh
 * PindaoItemAdapter over the section's items and a PindaoDtItemClickListener built from this
 * adapter and the section. The PindaoInfoParser passed in is handed to every grid adapter for icon
 * lookup.
 */
package selnotia.pindao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ljp.laucher.util.LauncherConfig;
import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;

import java.util.ArrayList;

public class PindaoDtAdapter extends BaseAdapter {
	public static String TAG = "PindaoTDAdapter-TAG";
	Context context = null;
    private ArrayList<PindaoDtItem> pindaoItems = null;
    LayoutInflater inflater = null;
    DisplayUtil displayUtil = null;
    PindaoInfoParser iconLoader = null;

    
    public PindaoDtAdapter(Context context, ArrayList<PindaoDtItem> pindaoItems, 
    		PindaoInfoParser loader, DisplayUtil displayUtil) {
        this.context = context;
        this.pindaoItems = pindaoItems;
        inflater = LayoutInflater.from(context);
        this.displayUtil = displayUtil;
        this.iconLoader = loader;
    }
    
    @Override
    public int getCount() {
        return pindaoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return pindaoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stored as the row view's tag, so a recycled row reuses its title and grid views without
     * another findViewById.
     */
    private class ViewHolder {
    	TextView tips = null;
    	GridView grid = null;
    }
    
    /**
     * The log line copes with a null item, but the setText call below reads info.title directly,
     * so each entry in pindaoItems must be non-null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        PindaoDtItem info = pindaoItems.get(position);
    	Logger.log(TAG, "info-pos:"+position+" info:"+info+" title:"+(info!=null?info.title:"null"));
	    
    	if (convertView == null) {
	        convertView = inflater.inflate(R.layout.pindao_dt_list_item, null);
	        
            holder = new ViewHolder();  
            holder.tips = (TextView)convertView.findViewById(R.id.dt_tips);
            holder.grid = (GridView)convertView.findViewById(R.id.dt_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
    	holder.tips.setText(info.title);
    	GridView gv = holder.grid;
    	gv.setNumColumns(4);
    	gv.setHorizontalSpacing(0);
    	gv.setVerticalSpacing(0);
    	
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)gv.getLayoutParams();
		// Ceiling division by four columns: 9 items give (9 + 3) / 4 = 3 rows, 8 items give 2, and
		// an empty section gives 0 rows and a zero-height grid.
		int rows = (info.items.size() + 4 - 1)/4;
		int h = rows * LauncherConfig.itemHeight;
		
		// The cast above assumes the grid sits in a LinearLayout; when it has no params yet,
		// full-width params with the computed height are created.
		if ( lp != null ) 
			lp.height = h;
		else
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);

		gv.setLayoutParams(lp);
    	// Adapter and listener are replaced on every bind because a recycled row may have shown a
    	// different section before.
    	gv.setAdapter(new PindaoItemAdapter(context, info.items, iconLoader));
    	gv.setOnItemClickListener(new PindaoDtItemClickListener(this, info));
		gv.setSelector(R.anim.grid_light);
		
		return convertView;
    }
    
}
