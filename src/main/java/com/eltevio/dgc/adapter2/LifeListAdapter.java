/*
 * Adapts LifeListInfo entries for a list view, each row showing a logo and a title from
 * life_item_layout. setItems copies new entries into the adapter's own list and refreshes the
 * view, and getView reuses rows through a holder kept in each row's tag.
 */
package com.eltevio.dgc.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.entity.LifeListInfo;
import com.eltevio.dgc.ImageUrlBuilder;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.koudaits.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活服务列表适配器.
 */
public class LifeListAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;

    /**
     * Created in the constructor and afterwards only cleared and refilled, so it is never null and
     * getCount starts at 0.
     */
    private List<LifeListInfo> items;

    public LifeListAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(this.context);
        items = new ArrayList<>();
    }

    public void setItems(List<LifeListInfo> items) {
        // A null argument leaves the rows unchanged, while an empty list clears them. Entries are
        // copied in, so later changes to the caller's list show only after setItems is called
        // again.
        if (this.items == null||items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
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
        LifeListViewHolder vh;
        // Holder lookups run only when a row is first inflated; recycled rows bring their holder
        // back in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.life_item_layout, null);
            vh = new LifeListViewHolder();
            vh.logo = (ImageView) convertView.findViewById(R.id.life_item_logo);
            vh.title = (TextView) convertView.findViewById(R.id.life_item_title);
            convertView.setTag(vh);
        } else {
            vh = (LifeListViewHolder) convertView.getTag();
        }
        // An id that is null or "0" means there is no logo, so the image is cleared and the
        // default background is drawn instead. Otherwise the logo is loaded from a URL built from
        // the id.
        if (items.get(position).getImg_id()!=null&&!items.get(position).getImg_id().equals("0")) {
            String url = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, items.get(position).getImg_id());
            imageLoader.display(vh.logo, url);
        }else {
            vh.logo.setImageDrawable(null);
            vh.logo.setBackgroundResource(R.drawable.life_img_default);
        }
        // Concatenation with "" turns the title into text, so a null title is shown as "null".
        vh.title.setText("" + items.get(position).getTitle());

        return convertView;
    }


    class LifeListViewHolder {
        ImageView logo;
        TextView title;
    }

}
