/*
 * Backs a list of AddressItem rows, inflating one row layout per position and filling its title
 * and check icon. The title shows the item's name, or its address when the name is blank. The
 * check icon appears when the shared selection state's "selectAddress" entry equals the row's name
 * or address. A holder carrying the item is stored in the row's tag, so a click handler can read
 * back which item a tapped row shows.
 */
package com.almefen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;

import java.util.List;

public class AddressListAdapter extends BaseAdapter{

  private Context context;
  private List<AddressItem> addresses;
  private LayoutInflater inflater;

  public AddressListAdapter(Context context, List<AddressItem> addresses) {
    this.context = context;
    this.addresses = addresses; 
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    
    // A null list counts as empty, so the view shows no rows rather than failing.
    return addresses!=null ? addresses.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return addresses.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    
      AddressItem address = addresses.get(position);
    
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.app_select_addr_item, null);
      }

      // A fresh holder is built on every call and set as the tag at the end, so even a recycled
      // row's tag points at the item it now shows.
      AddressViewHolder holder = new AddressViewHolder();
      holder.titleView =(TextView) convertView.findViewById(R.id.select_address_title);
      holder.distanceView =(TextView) convertView.findViewById(R.id.select_address_distance);
      holder.imageView = (ImageView) convertView.findViewById(R.id.select_address_images);
      holder.addressItem = address;
      
      // A null name, the literal text "null" or an all-whitespace name falls back to the address
      // in black; e.g. name "  " shows the address. The one fixed entry checked next is the only
      // title drawn in blue.
      if(address.name==null|| address.name.equals("null")|| address.name.trim().equals("") ) {
        holder.titleView.setText(address.address);
        holder.titleView.setTextColor(context.getResources().getColor(R.color.select_black));
      } else if(address.name.equals("不显示位置")) {
        holder.titleView.setText(address.name);
        holder.titleView.setTextColor(context.getResources().getColor(R.color.select_blue));
      } else {
        holder.titleView.setText(address.name);
        holder.titleView.setTextColor(context.getResources().getColor(R.color.select_black));
      }
      
      String selectAddress = AppGlobal.selectState.get("selectAddress"); 
      // Either field may match, so a selection stored as a name or as an address ticks the row; a
      // missing entry ticks none and clears any icon left on a recycled row.
      if (selectAddress!=null && 
          (selectAddress.equals(address.name) || selectAddress.equals(address.address) ) ) { 
        holder.imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sure_addr_ico));
      } else {
        holder.imageView.setBackgroundDrawable(null);
      }
      
      convertView.setTag(holder);
    
    return convertView;
  }
  
  public class AddressViewHolder{
    
    public TextView titleView;
    public TextView distanceView;
    public ImageView imageView;
    public AddressItem addressItem;
  }
  
}
