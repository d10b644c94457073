/*
 * Feeds an expandable list with friend groups: each group row shows the group name, an arrow whose
 * drawable follows the expanded state, and the member count in parentheses. Each child row shows a
 * friend's display name, id and head image. Rows are read by position from the GroupFriend list
 * passed to the constructor on every call, and recycled views are refilled rather than reinflated.
 * Tapping a child's head image opens PersonalPageActivity for that friend.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.activity.PersonalPageActivity;
import com.eltevio.dgc.entity.GroupFriend;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.koudaits.R;

import java.util.List;

public class FriendGroupAdapter extends BaseExpandableListAdapter {

	Context context;

	private List<GroupFriend> groups;

	ImageLoader imageLoader;

	private int defaultHeadRes = R.drawable.dgc_user_home_user;

	public FriendGroupAdapter(Context context, List<GroupFriend> groups) {
		this.context = context;
		this.groups = groups;
		// One loader per adapter, shared by every child row to fetch head images.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Delegates to GroupFriend, the same source getGroupView uses for the count it displays.
		return groups.get(groupPosition).getChildSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group name, not the GroupFriend; getGroupView turns it into the label text
		// with toString.
		return groups.get(groupPosition).getGroupName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions: group 2 gets id 2, and a child's id is its index within its own
		// group, so children of different groups can share an id.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when the list has no recycled row to offer; every field below is
			// rewritten on each call so a reused row never keeps another group's text or arrow.
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_group, null);
		}
		TextView groupNameText = (TextView) convertView.findViewById(R.id.content_001);
		groupNameText.setText(getGroup(groupPosition).toString());

		ImageView arrowImage = (ImageView) convertView.findViewById(R.id.tubiao);
		if (isExpanded) {
			arrowImage.setBackgroundResource(R.drawable.jt_);
		} else {
			arrowImage.setBackgroundResource(R.drawable.jt);
		}

		TextView childCountText =  (TextView) convertView.findViewById(R.id.content_002);
		int childSize = groups.get(groupPosition).getChildSize();
		// Any size of zero or below is shown as "(0)", while a group of 3 reads "(3)".
		if(childSize>0){
			childCountText.setText("("+childSize+")");
		}else{
			childCountText.setText("("+0+")");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, null);
		}
		TextView txtName = (TextView) convertView.findViewById(R.id.name_item);
		TextView txtID = (TextView) convertView.findViewById(R.id.id_item);
		ImageView img = (ImageView) convertView.findViewById(R.id.imageView_item);

		// The nickname is preferred; only a null nick falls back to the account name, so an empty
		// nick is still shown as empty.
		String userName = groups.get(groupPosition).getChild(childPosition).getNick();
		if (userName == null) {
			userName = groups.get(groupPosition).getChild(childPosition).getName();
		}
		// Concatenating with "" turns the uid into a String whatever its type; it is final so the
		// click listener below can capture it, and the same value is shown in the id field and
		// sent as the user_id extra.
		final String uId = "" + groups.get(groupPosition).getChild(childPosition).getUid();
		int resId2 = defaultHeadRes;

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonalPageActivity.class);
				intent.putExtra("user_id", uId);
				context.startActivity(intent);
			}
		});

		txtName.setText(userName);
		txtID.setText(uId);

		// Builds the head image address from the comm_cut_img_url string resource and the friend's
		// tx_id, then hands it to the shared loader for this view.
		String url = ImageUrlBuilder.buildUrl(context, R.string.comm_cut_img_url, groups.get(groupPosition).getChild(childPosition)
				.getTx_id());
		imageLoader.display(img, url);

		// The row carries its child object as a tag, so code holding only the view can find the
		// friend.
		convertView.setTag(groups.get(groupPosition).getChild(childPosition));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
