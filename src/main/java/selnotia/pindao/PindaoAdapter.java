/*
 * Turns a list of channel entries into fixed-size grid cells for one page, choosing each cell's
 * look from the entry's kind. A null kind shows a join placeholder and "none" shows an empty slot;
 * any other kind shows the channel icon, title and unread count. Sizes, padding and edit mode come
 * from LauncherConfig, and the parser supplies icons for "comm_fuc" entries. moveItem reorders the
 * shared list in place.
 */
package selnotia.pindao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ljp.laucher.util.LauncherConfig;

import selnotia.koudaits.R;
import selnotia.log.Logger;

import java.util.ArrayList;

public class PindaoAdapter extends BaseAdapter {

	public static String TAG = "PindaoAdapter-TAG";
	/**
	 * Held by reference, so moveItem and getFirstEmptyPosition read and change the caller's list.
	 */
	private ArrayList<PindaoInfo2> items;
	private Context context;
	PindaoInfoParser pindaoParser = null;
	LayoutInflater inflater;

	public PindaoAdapter(Context context, ArrayList<PindaoInfo2> items, PindaoInfoParser helper) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		pindaoParser = helper;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * 获取第一个空位
	 */
	public int getFirstEmptyPosition() {
		// Returns the index of the first null entry, null kind or "none" kind; with no such slot
		// it returns size, and 0 for a null or empty list. E.g. kinds [a, none, b] give 1.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				PindaoInfo2 info = items.get(i);
				if (info == null || info.kind == null || info.kind.equals("none"))
					return i;
			}
			return items.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Removes, then reinserts, so endPosition is an index into the shortened list: moving 0 to 2
	 * in [a,b,c] gives [b,c,a].
	 */
	public void moveItem(int startPosition, int endPosition) {
		Object item = getItem(startPosition);
		items.remove(startPosition);
		items.add(endPosition, (PindaoInfo2) item);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		View imgArea;
		ImageView img;
		ImageView cover;
		ImageView del;
		View tieView = null;
		TextView titleText = null;
		TextView newsNumText = null;
	}

	// 计算imgArea大小使图片为正方形
	void setImageAreaSize(View imgArea, int rectWidth) {
		// Missing LayoutParams get new RelativeLayout params; existing params must be
		// RelativeLayout.LayoutParams, or the cast throws.
		if (imgArea != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgArea
					.getLayoutParams();
			if (params == null)
				params = new RelativeLayout.LayoutParams(rectWidth, rectWidth);
			else {
				params.width = rectWidth;
				params.height = rectWidth;
			}
			imgArea.setLayoutParams(params);
		} else {
			Logger.log(TAG, "imgArea:" + imgArea);
		}
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		PindaoInfo2 info = items.get(position);
		Logger.log(
				TAG,
				"info-pos:" + position + " info:" + info + " title:"
						+ (info != null ? info.kind : "null"));

        // A fresh view is inflated on every call and the recycled arg1 is dropped, so each cell
        // gets its own ViewHolder and delete listener.
        arg1 = inflater.inflate(R.layout.pindao_item2, null);
        Logger.log(TAG, "height:" + arg1.getHeight() + " itemWidth:"
                + LauncherConfig.itemHeight);

        int rectWidth = LauncherConfig.itemWidth;
        int rectHeight = LauncherConfig.itemHeight;
        arg1.setLayoutParams(new AbsListView.LayoutParams(rectWidth, rectHeight));
        View imgArea = arg1.findViewById(R.id.img_area);
        // The image area is first sized to the full cell width, then shrunk below by twice the
        // current mode's padding: width 100 with padding 8 gives an 84-pixel square.
        setImageAreaSize(imgArea, rectWidth);

        if (LauncherConfig.editMode) {
            arg1.setPadding(LauncherConfig.editPadding, LauncherConfig.editPadding, LauncherConfig.editPadding, LauncherConfig.editPadding);
            setImageAreaSize(imgArea, rectWidth - LauncherConfig.editPadding * 2);
        } else {
            arg1.setPadding(LauncherConfig.normalPadding, LauncherConfig.normalPadding, LauncherConfig.normalPadding, LauncherConfig.normalPadding);
            setImageAreaSize(imgArea, rectWidth - LauncherConfig.normalPadding * 2);
        }
        ViewHolder holder = new ViewHolder();

        holder.titleText = (TextView) arg1.findViewById(R.id.title);
        holder.img = (ImageView) arg1.findViewById(R.id.img);
        holder.cover = (ImageView) arg1.findViewById(R.id.cover);
        holder.del = (ImageView) arg1.findViewById(R.id.del);
        holder.imgArea = imgArea;
        holder.tieView = arg1.findViewById(R.id.img_tie);
        holder.newsNumText = (TextView) arg1.findViewById(R.id.news_num);

        arg1.setTag(holder);

        // Function entries fetch their icon from the parser the first time they are drawn, and it
        // is then kept on the entry.
        if (info != null && info.icon == null && info.kind != null && info.kind.equals("comm_fuc")) {
            info.icon = pindaoParser.getIconByFuncId(info.id);
            Logger.log(TAG, "into pindaoParser.getCommcImg:" + info.icon + " id:" + info.id);
        }

        holder.titleText.setBackgroundResource(R.drawable.transparent);

        // A null kind marks the add-channel slot and is matched before the "none" and normal
        // cases.
        if (info != null && info.kind == null) {
            holder.titleText.setText("...");
            holder.img.setBackgroundResource(R.drawable.chanel_picture_join);
        } else if (info != null && info.kind != null && info.kind.equals("none")) {
            holder.titleText.setText("");
            holder.img.setBackgroundDrawable(null);
            holder.imgArea.setVisibility(View.GONE);
            holder.tieView.setVisibility(View.GONE);
        } else if (info != null) {
            // 设置频道的背景图片
            if (info.icon != null)
                holder.img.setBackgroundDrawable(info.icon);
            else
                holder.img.setBackgroundResource(R.drawable.chanel_picture_nature);

            if (info.title != null)
                holder.titleText.setText("" + info.title);
            else
                holder.titleText.setText("空");

            // The badge shows only a positive count, e.g. 3 becomes "3新"; zero or less hides it.
            if (info.newsNum > 0) {
                holder.newsNumText.setVisibility(View.VISIBLE);
                holder.newsNumText.setText(info.newsNum + "新");
            } else
                holder.newsNumText.setVisibility(View.GONE);
        } else {
            // A null entry draws as a blank cell, like "none", but also drops the title
            // background.
            holder.titleText.setText("");
            holder.titleText.setBackgroundDrawable(null);
            holder.img.setBackgroundDrawable(null);
            holder.imgArea.setVisibility(View.GONE);
            holder.tieView.setVisibility(View.GONE);

        }

        // The hidden flag, set through PindaoDragListener.setItemHidden, hides the whole cell.
        if (info != null && info.hidden)
            arg1.setVisibility(View.GONE);
        else
            arg1.setVisibility(View.VISIBLE);
        // Cover and delete button appear only in edit mode, and never for null, placeholder,
        // "none" or enabled function entries.
        int visibility = LauncherConfig.editMode ? View.VISIBLE : View.GONE;
        if (info == null || info.kind == null || info.kind.equals("none") || (PindaoInfoParser
                .isCommKind(info.kind) && PindaoInfoParser.isFuncEnabled(context,info.id)))
            visibility = View.GONE;

        holder.cover.setVisibility(visibility);
        holder.del.setVisibility(visibility);
        // The listener captures this position; that works because every call builds a new view.
        holder.del.setOnClickListener(new PindaoDeleteClickListener(this,position));
        return arg1;
    }
}
