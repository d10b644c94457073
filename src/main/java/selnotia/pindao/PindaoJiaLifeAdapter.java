/*
 * Reuses the parent's list, inflater and followStore, but shows each PindaoItem as title and logo
 * only. On every bind it inflates a fresh pindao_jia_item row, ignoring convertView, and hides the
 * follow area, follower count, distance, location and eye views. Its private ViewHolder is
 * separate from the parent's and adds the eye view.
 */
package selnotia.pindao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;

import java.util.ArrayList;

public class PindaoJiaLifeAdapter extends PindaoJiaAdapter {
    public static String TAG = "PindaoJiaLifeAdapter-TAG";

    /**
     * The parent constructor stores the context and list, builds the inflater and calls
     * setFollowStore, which dispatches to the override below.
     */
    public PindaoJiaLifeAdapter(Context context, ArrayList<PindaoItem> pindaoItemList, PindaoInfoCacher followStore) {
        super(context, pindaoItemList, followStore);
    }

    @Override
    public void setFollowStore(PindaoInfoCacher followStore) {
        this.followStore = followStore;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        PindaoItem item = items.get(pos);
        ViewHolder holder;
        // A new row is built on each call, so nothing carries over from recycled views. The cost
        // is one inflate per bind.
        convertView = inflater.inflate(R.layout.pindao_jia_item, null);
        holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.logo = (ImageView) convertView.findViewById(R.id.logo);
        holder.eye = convertView.findViewById(R.id.eye);
        holder.jiaArea = convertView.findViewById(R.id.jia_area);
        holder.locArea = convertView.findViewById(R.id.loc_area);
        holder.jiaIcon = (ImageView) convertView.findViewById(R.id.jia);
        holder.jiaNum = (TextView) convertView.findViewById(R.id.jia_num);
        holder.distance = (TextView) convertView.findViewById(R.id.distance);

        convertView.setTag(holder);

        // The follow controls are hidden, so this adapter never attaches the parent's click
        // listeners.
        holder.jiaArea.setVisibility(View.GONE);
        holder.jiaNum.setVisibility(View.GONE);
        holder.distance.setVisibility(View.GONE);
        holder.locArea.setVisibility(View.GONE);

        holder.eye.setVisibility(View.GONE);
        holder.title.setText("" + item.title);

        if (item != null && item.logo != null) {
            holder.logo.setBackgroundDrawable(item.logo);
        } else {
            holder.title.setBackgroundDrawable(null);
        }

        return convertView;
    }

    /**
     * Holds references only for this bind, since the tag is never read back here.
     */
    private class ViewHolder {
        ImageView logo = null;
        View jiaArea = null;
        ImageView jiaIcon = null;
        View locArea = null;
        View eye = null;
        TextView title = null;
        TextView jiaNum = null;
        TextView distance = null;
    }
}
