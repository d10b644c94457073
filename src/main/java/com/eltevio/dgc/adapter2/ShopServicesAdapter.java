/*
 * Adapts ShopServicesInfo entries for a list view, each row showing a service's image, name,
 * description and price. replaceServices replaces the rows and appendServices adds to them; both
 * skip null or empty input and notify the view afterwards. getView fills a row, reusing its views
 * through a ServiceViewHolder kept in the row's tag.
 */
package com.eltevio.dgc.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.entity.ShopServicesInfo;
import com.eltevio.dgc.ImageUrlBuilder;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户服务列表适配器.
 */
public class ShopServicesAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Owned by the adapter and never reassigned; callers' entries are copied into it.
     */
    private List<ShopServicesInfo> services;

    public ShopServicesAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context);
        services = new ArrayList<>();
    }

    public void replaceServices(List<ShopServicesInfo> services) {
        // Null or empty input is skipped, so passing an empty list leaves the current rows on
        // screen instead of clearing them.
        if (services != null && services.size() > 0) {
            this.services.clear();
            this.services.addAll(services);
            notifyDataSetChanged();
        }
    }
    public void appendServices(List<ShopServicesInfo> services) {
        // Adds after the existing rows; null or empty input changes nothing and triggers no
        // refresh.
        if (services != null && services.size() > 0) {
            this.services.addAll(services);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_service_item_layout, null);
            vh = new ServiceViewHolder();
            vh.image = (ImageView) convertView.findViewById(R.id.ServiceImg);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.desc = (TextView) convertView.findViewById(R.id.desc);
            vh.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(vh);
        } else {
            vh = (ServiceViewHolder) convertView.getTag();
        }
        // Whether a logo loads depends on the image id being set and not "0", and the URL is
        // built from the image id.
        if (services.get(position).getImg_id() != null && !services.get(position).getImg_id().equals("0")) {
            String url = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, services.get(position).getImg_id());
            imageLoader.display(vh.image, url);
        } else {
            // Clearing the image stops a reused row from showing the previous service's picture.
            vh.image.setImageDrawable(null);
        }
        vh.name.setText("" + services.get(position).getName());
        // The description view shows the entry's info field.
        vh.desc.setText("" + services.get(position).getInfo());
        // The price text is the ￥ sign followed by the price as Java string concatenation renders
        // it.
        vh.price.setText("￥"+services.get(position).getPrice());

        return convertView;
    }

    class ServiceViewHolder {
        ImageView image;
        TextView name;
        TextView desc;
        TextView price;
    }
}
