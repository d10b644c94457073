/*
 * Binds a list of CircleInfo records to list rows, inflating a new circle_item2 row on every
 * getView call. Each row shows the circle's name (red when its matched flag is set), description,
 * member count, logo and an unread marker driven by circleCnt. The adapter reads the caller's list
 * directly, so changes to that list appear after notifyDataSetChanged.
 */
package selnotia.circle;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;

import java.util.List;

public class CircleListAdapter extends BaseAdapter {

    public String logTag = "CircleInfoAdapter-TAG";

    private LayoutInflater inflater;

    private List<CircleInfo> circles;

    public CircleListAdapter(Context context,
            List<CircleInfo> circles) {
        this.circles = circles;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        CircleInfo info = circles.get(position);

        View view = inflater.inflate(R.layout.circle_item2, null);

        CircleViewHolder holder = new CircleViewHolder();

        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.nameView.setText(info.name);
        // Only the red case is set; a row that is not matched keeps the layout's colour because
        // every row is freshly inflated.
        if (info.matched) holder.nameView.setTextColor(Color.RED);

        holder.descView = (TextView) view.findViewById(R.id.desc);
        // A null description is replaced in the shared record itself, so later readers of
        // info.desc also get a non-null string.
        info.desc = info.desc == null ? "" : info.desc;
        holder.descView.setText(info.desc + "");

        holder.numView = (TextView) view.findViewById(R.id.num);
        holder.numView.setText(info.num + "人");


        holder.logoView = (ImageView) view.findViewById(R.id.logo);
        // The loaded logo wins, then the default logo; if both are null the row keeps the
        // background from the layout.
        if (info.logo != null) {
            holder.logoView.setBackgroundDrawable(info.logo);
        } else {
            if (info.defaultLogo != null) holder.logoView.setBackgroundDrawable(info.defaultLogo);
        }

        holder.unreadView = view.findViewById(R.id.unread);

        // A positive circleCnt shows the marker; zero or less uses GONE, which also frees its
        // space.
        if (info.circleCnt > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }

        view.setTag(holder);


        return view;
    }

    private class CircleViewHolder {
        public TextView nameView;
        public TextView descView;
        public TextView numView;
        ImageView logoView = null;
        View unreadView = null;
    }

}
