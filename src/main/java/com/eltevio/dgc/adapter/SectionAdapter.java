/*
 * Shows sections as rows of an icon and a kind label, reusing inflated rows through a ViewHolder
 * kept in the row tag. The list is held by reference, not copied. Each bind attaches a click
 * listener carrying the row's position, which SectionClickListener uses to open that section.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.entity.PindaoInfo;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.koudaits.R;

import java.util.List;

public class SectionAdapter extends BaseAdapter  {

	Context context;
	List<PindaoInfo> sections;
	private ImageLoader imageLoader;
	
	public SectionAdapter(Context context,List<PindaoInfo> sections){
		
		this.context = context;
		this.sections = sections;
		imageLoader = new ImageLoader(context); 
	}
	
	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	class ViewHolder {
		
		ImageView iconView;
		TextView kindText;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if ( convertView == null ){
			
			// Inflating against the parent without attaching applies the layout's root parameters
			// and leaves adding the row to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.sub_section_main_item_layout, parent, false);
			holder = new ViewHolder();
			
			holder.iconView = (ImageView) convertView.findViewById(R.id.sub_section_item_riv);
			
			holder.kindText = (TextView) convertView.findViewById(R.id.sub_section_item_tv);
			convertView.setTag(holder);
			
		}else {
			
			holder = (ViewHolder) convertView.getTag();
		}

		holder.kindText.setText(""+sections.get(position).getKind());
		
		String imgId = sections.get(position).getImg_id();
		
		// A null id or the id "0" means the section has no image. The drawable is cleared so a
		// recycled row does not keep another section's icon, and the default logo is set as the
		// background.
		if ( imgId == null || imgId.equals("0") ){
			
			holder.iconView.setImageDrawable(null);
			holder.iconView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.section_channel_logo));
		}else{
			
			String url = ImageUrlBuilder.buildUrl(context,R.string.comm_cut_img_url, sections.get(position).getImg_id());
			imageLoader.display(holder.iconView,url);
		}
		
		// A new listener is set on each bind, so a recycled row opens the section now at this
		// position.
		convertView.setOnClickListener(new SectionClickListener(this,position));
		
		return convertView;
	}

}
