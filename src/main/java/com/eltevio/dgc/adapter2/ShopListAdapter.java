/*
 * Adapts ShopInfo entries for a list view, each row showing a shop's logo, name, notice, address
 * and formatted distance. replaceShops swaps the whole list and appendShops adds to its end; both
 * ignore null or empty input and notify the view after changing it. getView fills each row,
 * reusing its views through a ShopViewHolder kept in the row's tag.
 */
package com.eltevio.dgc.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.entity.ShopInfo;
import com.eltevio.dgc.ImageUrlBuilder;
import selnotia.log.StringUtil;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户列表适配器.
 */
public class ShopListAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Owned by the adapter and never reassigned; entries from callers' lists are copied in, and
     * the lists themselves are not kept.
     */
    private List<ShopInfo> shops;

    public ShopListAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context);
        shops = new ArrayList<>();
    }

    public void replaceShops(List<ShopInfo> shops) {
        // Null or empty input is ignored, so an empty list never clears what is shown: replacing
        // three shops with an empty list keeps the three.
        if (shops != null && shops.size() > 0) {
            this.shops.clear();
            this.shops.addAll(shops);
            notifyDataSetChanged();
        }
    }

    public void appendShops(List<ShopInfo> shops) {
        // Adds after the current rows under the same null and empty rule as replaceShops.
        if (shops != null && shops.size() > 0) {
            this.shops.addAll(shops);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopViewHolder vh;
        // Views are looked up only when a row is inflated; a recycled row brings its holder back
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_list_item_layout, null);
            vh = new ShopViewHolder();
            vh.logo = (ImageView) convertView.findViewById(R.id.shop_item_logo);
            vh.name = (TextView) convertView.findViewById(R.id.shop_name);
            vh.notice = (TextView) convertView.findViewById(R.id.shop_notice);
            vh.address =(TextView)convertView.findViewById(R.id.shop_addr);
            vh.distance = (TextView) convertView.findViewById(R.id.shop_item_distance_tv);
            convertView.setTag(vh);
        } else {
            vh = (ShopViewHolder) convertView.getTag();
        }
        // The logo is loaded only for an image id other than null or "0"; otherwise the logo view
        // is cleared.
        if (shops.get(position).getImg_id() != null && !shops.get(position).getImg_id().equals("0")) {
            String url = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, shops.get(position).getImg_id());
            imageLoader.display(vh.logo, url);
        } else {
            // Clearing the drawable stops a recycled row from keeping the previous shop's logo.
            vh.logo.setImageDrawable(null);
        }
        // 商户名
        vh.name.setText("" + shops.get(position).getName());
        vh.notice.setText("" + shops.get(position).getShop_notice());
        // 商户地址
        vh.address.setText("" + shops.get(position).getAddress());
        // 距离
        vh.distance.setText(StringUtil.formatDistance(shops.get(position).getDistance()));

        return convertView;
    }

    class ShopViewHolder {
        ImageView logo;
        TextView name;
        TextView notice;
        TextView distance;
        TextView address;
    }
}
