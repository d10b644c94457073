/*
 * Shows a list of VisitorItem in user_pindao_mem rows with name, avatar and a time line, recycling
 * views through a ViewHolder tag. The time line is set to a default and may be overwritten, so
 * later checks win. If neither avatar is set, the logo is left as it was.
 */
package selnotia.pindao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;

import java.util.List;

public class UserNetFriendAdapter extends BaseAdapter {
	public String TAG = "UserNetFriendAdapter-TAG";

	private List<VisitorItem> members;
	private LayoutInflater inflater;

	public UserNetFriendAdapter(Context context, List<VisitorItem> members) {
		this.members = members;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int pos) {
		return members.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/* Set Infos from Friend Item. */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		VisitorItem element = members.get(pos);

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_pindao_mem, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.logo = (ImageView) convertView.findViewById(R.id.touxiang);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText("" + element.name);

		// Times are multiplied by the long literal 1000L, so the product to milliseconds is long
		// even if the field is an int.
		holder.time.setText(TimeUtil.formatTime(element.listenedTime * 1000L) + " 收听");
		// Creators and pm 1 show the creation time instead of the listen time.
		if (element.creator || element.pm == 1) {
			holder.time.setText(TimeUtil.formatTime(element.createTime * 1000L) + " 创建频道");
		}

		// pm 2 overrides both texts above. For example, a creator with pm 2 shows the listen time
		// with the admin text.
		if (element.pm == 2) {
			holder.time.setText(TimeUtil.formatTime(element.listenedTime * 1000L) + " 成为管理员");
		}

		if (element.avatar != null) {
			holder.logo.setBackgroundDrawable(element.avatar);
		} else if (element.defaultAvatar != null) {
			holder.logo.setBackgroundDrawable(element.defaultAvatar);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		ImageView logo;
		TextView time;
	}
}
