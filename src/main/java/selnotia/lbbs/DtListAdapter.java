/*
 * List adapter over visitor groups in which each row shows a group's tips and a nested GridView of
 * its visitors. The grid's height is set so every row of visitors fits, and getCount caps the
 * number of rows at limitCount. Cells are drawn by a new MemGridAdapter, and taps go to a
 * GroupItemClickListener bound to that group.
 */
package selnotia.lbbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.koudaits.R;

import java.util.ArrayList;

public class DtListAdapter extends BaseAdapter {
    public static String logTag = "PindaoTDAdapter-TAG";

    Context context;
    private ArrayList<VisitorGroup> items;
    LayoutInflater inflater;
    /**
     * Static, so a change affects every instance and the row-height arithmetic in getView.
     */
    public static int columnCount = 5;

    DisplayUtil screenUtil = null;
    /** How many groups show at most (the nearest first); Integer.MAX_VALUE shows all. */
    int limitCount = Integer.MAX_VALUE;

    public DtListAdapter(Context context, ArrayList<VisitorGroup> groups, DisplayUtil displayUtil) {
        super();
        this.context = context;
        this.items = groups;
        this.inflater = LayoutInflater.from(context);
        this.screenUtil = displayUtil;
    }

    public int getCount() {
        // With 10 groups and a limit of 3, only the first 3 rows are shown.
        return Math.min(items.size(), limitCount);
    }

    public void setLimitCount(int count) {
        limitCount = count;
    }

    public Object getItem(int item) {
        return items.get(item);
    }

    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DtViewHolder dtHolder = null;

        VisitorGroup group = items.get(position);
        Logger.log(logTag, "info-pos:" + position + " info:" + group + " title:"
                + (group != null ? group.tips : "null"));

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pindao_dt_list_item, null);
            dtHolder = new DtViewHolder();
            dtHolder.dtTipsView = (TextView) convertView.findViewById(R.id.dt_tips);
            dtHolder.gridView = (GridView) convertView.findViewById(R.id.dt_gridview);

            convertView.setTag(dtHolder);
        } else {
            dtHolder = (DtViewHolder) convertView.getTag();
        }

        dtHolder.dtTipsView.setText(group.tips);

        GridView gridView = dtHolder.gridView;
        // Grid settings are reapplied on every bind because a recycled row may have been set up
        // for another group.
        gridView.setNumColumns(columnCount);
        gridView.setHorizontalSpacing(screenUtil.toPx(4));
        gridView.setVerticalSpacing(screenUtil.toPx(4));
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) gridView.getLayoutParams();

        // The usable width is the screen width less 5dp on each side, each cell is that width
        // divided by columnCount, and a row adds 21dp below the image. For example, 1050px usable
        // in 5 columns gives imageWidth 210 and ITEM_HEIGHT 210 plus the pixel size of 21dp.
        int maxWidth = DisplayUtil.screenWidth - screenUtil.toPx(5) * 2;
        int ITEM_HEIGHT = maxWidth / columnCount + screenUtil.toPx(21);
        int imageWidth = maxWidth / columnCount;

        int gridCount = 0;

        if (group.visitors != null) {
            gridCount = group.visitors.size();
        }

        if (layoutParam != null) {
            // Rows are rounded up: 7 visitors in 5 columns gives (7 + 4) / 5 = 2 rows, and an
            // empty or null visitor list gives height 0.
            layoutParam.height = ((gridCount + columnCount - 1) / columnCount) * ITEM_HEIGHT;
        } else {
            // When the grid has no layout params yet, new LinearLayout params fill the parent's
            // width.
            layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((gridCount + columnCount - 1) / columnCount)
                    * ITEM_HEIGHT);
        }

        gridView.setLayoutParams(layoutParam);

        // imageWidth is passed on so each avatar area is square at the cell width.
        gridView
                .setAdapter(new MemGridAdapter(context, group.visitors, imageWidth));

        gridView.setOnItemClickListener(new GroupItemClickListener(this, group));

        gridView.setSelector(R.anim.grid_light);

        return convertView;
    }

    /**
     * Caches the two child views on the inflated row so a recycled row skips findViewById.
     */
    private class DtViewHolder {
        TextView dtTipsView = null;
        GridView gridView = null;
    }

}
