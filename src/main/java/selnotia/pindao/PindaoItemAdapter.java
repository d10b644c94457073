/*
 * Binds channel items as grid cells of LauncherConfig.itemWidth by itemHeight with a square image
 * area that is itemWidth wide. Each cell shows the item's icon or a default picture, its title or
 * a placeholder, and a badge for new or dynamic counts. Icons for "comm_fuc" items are looked up
 * lazily through the shared PindaoInfoParser and cached on the item.
 */
package selnotia.pindao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ljp.laucher.util.LauncherConfig;
import selnotia.koudaits.R;

import java.util.ArrayList;

public class PindaoItemAdapter extends BaseAdapter {
	public static String TAG = "PindaoTDAdapter-TAG";
	
	private Context context = null;
    private ArrayList<PindaoInfo2> items = null;
    LayoutInflater inflater = null;
    PindaoInfoParser iconLoader = null;
    
    
    public PindaoItemAdapter(Context context, ArrayList<PindaoInfo2> items, PindaoInfoParser loader) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        iconLoader = loader;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Makes the image area a width-by-width square; the cast assumes its parent is a
     * RelativeLayout.
     */
    void setItemSize(View imgArea, int width) {
    	if ( imgArea != null ) {
    		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imgArea.getLayoutParams();
    		if ( layoutParams == null ) {
    			layoutParams = new RelativeLayout.LayoutParams(width, width);
    		}else {
    			layoutParams.width = width;
    			layoutParams.height = width;
    		}
    		imgArea.setLayoutParams(layoutParams);
    	}
    }

    public static class ViewHolder {
         TextView title = null;
         ImageView image = null;
         TextView newsNum = null;
         View imgArea = null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        PindaoInfo2 info = items.get(position); 
    	// Cell and image sizes are set only when a view is inflated, so recycled cells keep the
    	// sizes they were created with.
    	if (convertView == null) {
	        convertView = inflater.inflate(R.layout.pindao_item3, null);
	        
	        int w = LauncherConfig.itemWidth;
	        int h = LauncherConfig.itemHeight;
	        AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, h);
	        convertView.setLayoutParams(params);
	        View imgArea = convertView.findViewById(R.id.img_area);
	        setItemSize(imgArea, w);
	          
            holder = new ViewHolder();  
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.image = (ImageView)convertView.findViewById(R.id.img);
            holder.imgArea = imgArea;
            holder.newsNum = (TextView)convertView.findViewById(R.id.news_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
    	
    	// Caches the looked-up icon on the item, so later binds skip the parser.
    	if ( info.icon == null && info.kind!= null && info.kind.equals("comm_fuc") ) {
    		info.icon = iconLoader.getIconByFuncId(info.id);
    	}
       	holder.title.setBackgroundResource(R.drawable.transparent);
    	if ( info.icon != null ) {
           	holder.image.setBackgroundDrawable(info.icon);
    	}else {
           	holder.image.setBackgroundResource(R.drawable.chanel_picture_nature);
    	} 	
    	
    	if ( info.title != null ) {
        	holder.title.setText(""+info.title);
    	}else{
        	holder.title.setText("空");
    	}
    	
    	// newsNum takes priority: newsNum 3 with dynamicNum 5 shows the news count 3, and
    	// dynamicNum shows only when newsNum is 0 or less.
    	if ( info.newsNum > 0 || info.dynamicNum > 0 ) {
    		holder.newsNum.setVisibility(View.VISIBLE);
        	if ( info.newsNum > 0 ) 
        		holder.newsNum.setText(info.newsNum+"新");
        	else 
            	holder.newsNum.setText(info.dynamicNum+"动态");
    		
    	}else {
    		holder.newsNum.setVisibility(View.GONE);
    	}
    	// Cleared on every bind so a recycled cell shows no leftover image-area background.
    	holder.imgArea.setBackgroundDrawable(null);
        return convertView;
    }
    
}
