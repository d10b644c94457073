/*
 * Shows a list of ShopServiceItem rows, each with an image, name, price, description and a count
 * that plus and minus buttons change. Rows are inflated once and then recycled, with a ViewHolder
 * kept in each row's tag. The count lives on the item as a decimal string: each click listener
 * parses it, changes it, writes it back and calls notifyDataSetChanged so getView redraws the
 * visible rows.
 */
package selnotia.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.widget.ImageViewComm;

import java.util.List;

public class ShopServiceAdapter extends BaseAdapter{
	
	public String TAG="ShopServiceInfoAdapter-TAG";
	
	private LayoutInflater inflater;
	
	/**
	 * The caller's list is kept by reference; the listeners change counts on its items in place,
	 * and getCount reads its size on every call.
	 */
	private List<ShopServiceItem> items;
	
	View.OnClickListener numOpClickListener=new NoOpClickListener(this);
	
	/**
	 * Holds the child views of one inflated row, so a recycled row needs no findViewById calls.
	 */
	private class ViewHolder{
		ImageView serviceImage;
		View minusButton;
		View plusButton;
		TextView nameText;
		TextView  priceText;
		TextView yudingText;
		TextView descText;
		TextView numberText;
		View numOpLayout;
	}
	
	public ShopServiceAdapter(Context context, List<ShopServiceItem> items){
		this.items=items;
		this.inflater=LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		ShopServiceItem item=items.get(position);
		// A null convertView means no row is free for reuse, so a new one is inflated and its
		// holder attached as the tag; otherwise the holder saved earlier is read back.
		if(null==convertView){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.shop_service_color, null);
			holder.serviceImage=(ImageView)convertView.findViewById(R.id.ServiceImg);
			holder.minusButton=convertView.findViewById(R.id.minus);
			holder.plusButton=convertView.findViewById(R.id.plus);
			holder.nameText=(TextView)convertView.findViewById(R.id.name);
			holder.numberText=(TextView)convertView.findViewById(R.id.number);
			holder.priceText=(TextView)convertView.findViewById(R.id.price);
			holder.yudingText=(TextView)convertView.findViewById(R.id.yuding);
			holder.descText=(TextView)convertView.findViewById(R.id.desc);
			holder.numOpLayout=convertView.findViewById(R.id.num_op);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		//* set image
		((ImageViewComm)holder.serviceImage).setImageUrl(item.imageId, true);
		holder.serviceImage.setBackgroundDrawable(item.getImageDrawable());
		
		//* set number
		holder.minusButton.setVisibility(View.INVISIBLE);
		holder.nameText.setText(item.getName());
		holder.priceText.setText(item.getPrice());
		holder.numberText.setText(item.getNumber());
		String desc=item.getDesc();
		if(null!=desc&&desc.equals("null")){
			
		}
		holder.descText.setText(item.getDesc());
		// getNumber must hold a decimal integer here and in both click handlers, or
		// Integer.parseInt throws NumberFormatException.
		if(Integer.parseInt(item.getNumber())!=0){
			holder.minusButton.setVisibility(View.VISIBLE);
		}
		holder.minusButton.setVisibility(View.VISIBLE);
		// New listeners are bound on every call because a recycled row may now show a different
		// item.
		holder.minusButton.setOnClickListener(new MinusClickListener(item));
		holder.plusButton.setOnClickListener(new PlusClickListener(item));
		holder.numOpLayout.setOnClickListener(numOpClickListener);
		return convertView;
	}
	
	/**
	 * Lowers the count by one but not below zero: "3" becomes "2" and "0" stays "0"; a negative
	 * count is written back unchanged.
	 */
	class MinusClickListener implements View.OnClickListener{
		
		ShopServiceItem item=null;
		
		public MinusClickListener(ShopServiceItem item) {
			this.item=item;
		}
		
		@Override
		public void onClick(View v) {
			int number=Integer.parseInt(item.getNumber());
			if(number>0){
				number--;
			}
			item.setNumber(""+number);
			Logger.log(TAG, "minus-onclick:"+number);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A negative count is first reset to zero, so "-2" becomes "1" while "4" becomes "5".
	 */
	class PlusClickListener implements View.OnClickListener{

		ShopServiceItem item=null;
		
		public PlusClickListener(ShopServiceItem item) {
			this.item=item;
		}
		
		@Override
		public void onClick(View v) {
			int number=Integer.parseInt(item.getNumber());
			if(number<0){
				number=0;
			}
			
			item.setNumber(""+(++number));
			Logger.log(TAG, "plus-onclick:"+(number));
			notifyDataSetChanged();
		}
	}

}
