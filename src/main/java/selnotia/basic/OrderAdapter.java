/*
 * Fills order_item rows from an OrderItem list and reuses convertView when one is given. A null
 * list counts as empty. bindOrder is static so that MyOrderInfoActivity can fill the same layout
 * on its detail screen.
 */
package selnotia.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;

import java.util.List;

/**
 * Rows of the order list (layout order_item), also used to fill the order detail screen.
 */
public class OrderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<OrderItem> orders;

	public OrderAdapter(Context context, List<OrderItem> orders) {
		this.orders = orders;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so an id follows the position, not the order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated only when none is recycled; bindOrder then rewrites all six views
		// it touches, so nothing carries over from an earlier order.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.order_item, null);
		bindOrder(convertView, orders.get(position));
		return convertView;
	}

	/**
	 * save_time is in seconds.
	 */
	static void bindOrder(View v, OrderItem item) {
		((TextView) v.findViewById(R.id.shop_name)).setText(item.shopName);
		((TextView) v.findViewById(R.id.order_user)).setText(item.user + "  " + item.phone);
		((TextView) v.findViewById(R.id.address)).setText(item.address);
		((TextView) v.findViewById(R.id.money)).setText("¥" + item.money);
		((TextView) v.findViewById(R.id.msg_time)).setText(TimeUtil.formatTime(item.saveTime * 1000));
		((TextView) v.findViewById(R.id.order_status)).setText(
				item.refuseBack ? "商家已拒绝" : (item.replyBack ? "商家已确认" : "等待商家确认"));
	}
}
