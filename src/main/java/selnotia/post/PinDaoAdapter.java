/*
 * Renders channel rows from a list of PindaoItem for a ListView, reusing row views through a
 * ViewHolder stored as the view tag. Each bind sets title, logo, distance, description, tips,
 * follower count and follow state. Which sections show depends on the item's showDistance,
 * showDesc, showUserNum and followed flags. Taps on the follow area go to the host context if it
 * implements OnJiaClickListener, otherwise to FollowToggleClickListener with the row position. An
 * optional PindaoInfoCacher can be supplied through the constructor or the setter.
 */
package selnotia.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.StringUtil;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoItem;

import java.util.ArrayList;

public class PinDaoAdapter extends BaseAdapter {
    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView logoView = null;
        View jiaArea = null;
        ImageView jiaIcon = null;
        View locArea = null;
        TextView titleView = null;
        TextView jiaNumView = null;
        View jiaNumArea = null;
        TextView distanceView = null;

        TextView descView = null;
        TextView focusLabelView;

        TextView tipsView = null;
    }

    protected Context context;
    /**
     * Held by reference; getCount and getView read it directly, so changes to this list show once
     * the list refreshes.
     */
    protected ArrayList<PindaoItem> items;
    protected LayoutInflater inflater;
    protected boolean followEnabled =  false;

    public static String logTag = "PindaoJiaAdapter-TAG";

    /**
     * Stays null with the two-argument constructor until setFollowStore is called.
     */
    protected PindaoInfoCacher followStore = null;

    public void setFollowStore(PindaoInfoCacher followStore) { this.followStore = followStore; }

    public PinDaoAdapter(Context context, ArrayList<PindaoItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public PinDaoAdapter(Context context, ArrayList<PindaoItem> items,
                                    PindaoInfoCacher followStore) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        setFollowStore(followStore);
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
        // The id is just the position, so it changes when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PindaoItem viewItem = items.get(position);

        ViewHolder holder;
        // Views are looked up only for newly inflated rows; recycled rows take the holder from
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dfmh_pindao_jia_item, null);
            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.logoView = (ImageView)convertView.findViewById(R.id.logo);

            holder.jiaIcon = (ImageView) convertView.findViewById(R.id.jia);

            holder.jiaArea = convertView.findViewById(R.id.jia_area);
            holder.jiaNumArea = convertView.findViewById(R.id.jia_num_area);
            holder.locArea = convertView.findViewById(R.id.loc_area);

            holder.jiaIcon = (ImageView) convertView.findViewById(R.id.jia);
            holder.jiaNumView = (TextView) convertView.findViewById(R.id.jia_num);

            holder.distanceView = (TextView) convertView.findViewById(R.id.distance);

            holder.descView = (TextView) convertView.findViewById(R.id.desc);
            holder.tipsView = (TextView) convertView.findViewById(R.id.tips);

            holder.focusLabelView = (TextView)convertView.findViewById(R.id.focus_tips);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with "" shows a null title as the text "null".
        holder.titleView.setText(viewItem.title + "");

        if(viewItem != null && viewItem.logo != null){
            holder.logoView.setBackgroundDrawable(viewItem.logo);
        }else{

            // Cleared explicitly so a recycled row does not keep the previous item's logo.
            holder.logoView.setBackgroundDrawable(null);
        }


        // The description takes priority: location shows only when distance is on and the
        // description is off.
        if(viewItem.showDistance && (!viewItem.showDesc)){
            holder.locArea.setVisibility(View.VISIBLE);
        }else{
            holder.locArea.setVisibility(View.GONE);
        }

        // The follower count shows only when showDesc is false and showUserNum is true; for
        // example, showDesc true hides it regardless of showUserNum.
        if(viewItem.showDesc || !viewItem.showUserNum){
            holder.jiaNumArea.setVisibility(View.GONE);
        }else{
            holder.jiaNumArea.setVisibility(View.VISIBLE);
        }

        // The distance text is set even when its area is hidden.
        String dist = StringUtil.formatDistance(viewItem.distance);
        holder.distanceView.setText(dist);

        //提示只在未关注时显示
        if(viewItem.tips != null && (! viewItem.followed)){
            holder.tipsView.setText(viewItem.tips);
            holder.tipsView.setVisibility(View.VISIBLE);
        }else{
            // Hidden otherwise, so a recycled row never keeps stale tips.
            holder.tipsView.setVisibility(View.GONE);
        }

        // Guarded because the inflated layout may not contain a desc view, in which case the
        // lookup gave null.
        if(holder.descView != null){
            // A null description becomes empty text rather than "null".
            holder.descView.setText(viewItem.desc==null ? "" : viewItem.desc+"");
            if(viewItem.showDesc){
                holder.descView.setVisibility(View.VISIBLE);
            }else{
                holder.descView.setVisibility(View.GONE);
            }
        }

        // For example, userNum 12 shows "12人关注".
        holder.jiaNumView.setText(viewItem.userNum+"人关注");

        // The listener is replaced on every bind so it refers to this row's item or position, not
        // the one the recycled view last showed.
        if (context instanceof OnJiaClickListener) {
            holder.jiaArea.setOnClickListener(new JiaAreaClickListener(this, viewItem));
        } else {
            holder.jiaArea.setOnClickListener(new FollowToggleClickListener(this, position));
        }

        // Follow state sets icon, label and label color together, so both branches must set all
        // three for recycled rows.
        if(viewItem.followed ){
            holder.jiaIcon.setBackgroundResource(R.drawable.dgc_pindao_del_icon);
            holder.focusLabelView.setText("已关注");
            holder.focusLabelView.setTextColor(context.getResources().getColor(R.drawable.dgc_pindao_jia_gray));
        }else{
            holder.focusLabelView.setText("关注");
            holder.jiaIcon.setBackgroundResource(R.drawable.dgc_pindao_jia_icon);
            holder.focusLabelView.setTextColor(context.getResources().getColor(R.drawable.dgc_comm_blue));
        }

        return convertView;
    }

    /**
     * A host context implementing this gets the tapped item instead of the default position-based
     * toggle.
     */
    public static interface OnJiaClickListener {
        void onJiaClick(PindaoItem item);
    }

}
