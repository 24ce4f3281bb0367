/*
 * Lists group members with a checkbox for picking which to remove. Check state lives in each
 * MemberItem, and the CheckBox only mirrors it. A user tap writes the new state back to the item,
 * swaps the drawable and tells the optional listener. updateCheckStatus sets the state from
 * outside and redraws the list.
 */
package com.ts.zlzs.adapter.circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvivel.libs.views.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.contact.GroupInfo;

import java.util.List;

public class RemoveMemberAdapter extends BaseAdapter {
	private List<GroupInfo.MemberItem> members;
	private OnItemCheckedChangeListener checkListener;
	private Activity activity;
	private ZlzsApplication app;
	private LayoutInflater inflater;

	public RemoveMemberAdapter(Activity activity, List<GroupInfo.MemberItem> members, ZlzsApplication app) {
		this.activity = activity;
		this.members = members;
		this.app = app;
		inflater = LayoutInflater.from(activity);
	}

	public void setDatas(List<GroupInfo.MemberItem> members) {
		this.members = members;
		notifyDataSetChanged();
	}

	/**
	 * Does nothing on a null or empty list; other out-of-range positions throw from List.get.
	 */
	public void updateCheckStatus(int positon, boolean isChecked) {
		if (members != null && !members.isEmpty()) {
			members.get(positon).setCheck(isChecked);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public GroupInfo.MemberItem getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RemoveMemberViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_circle_remove_member_layout, null);
			holder = new RemoveMemberViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RemoveMemberViewHolder) convertView.getTag();
		}
		GroupInfo.MemberItem member = members.get(position);
		holder.nameText.setText(member.getName());
		ImageLoader.getInstance().displayImage(member.getAvatar(), holder.avatarImage, app.imageDisplayOptions);
		// Records which row this box now shows, so a listener left from an earlier binding can
		// tell the box has moved on.
		holder.checkBox.setTag(position);
		// setChecked runs before the new listener replaces the old one, so the old listener may
		// fire. That listener captured the old position, and the tag now holds the new one. For
		// example, a view moving from row 2 to row 7 fires the row-2 listener, which sees tag 7,
		// not 2, and ignores the change.
		if (members.get(position).isCheck()) {
			holder.checkBox.setChecked(true);
			holder.checkBox.setButtonDrawable(R.drawable.ic_circle_contact_selected);
		} else {
			holder.checkBox.setChecked(false);
			holder.checkBox.setButtonDrawable(R.drawable.ic_circle_contact_unselected);
		}
		// Replaced on every bind; only a real tap on the current row passes the tag check and
		// updates the item.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if ((Integer) holder.checkBox.getTag() == position){
					members.get(position).setCheck(isChecked);
					if (isChecked) {
						holder.checkBox.setButtonDrawable(R.drawable.ic_circle_contact_selected);
					} else {
						holder.checkBox.setButtonDrawable(R.drawable.ic_circle_contact_unselected);
					}
					if(checkListener != null) {
						checkListener.OnItemCheckedChange(buttonView, position, isChecked);
					}
				}
			} 
	    });
		return convertView;
	}

	public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
		this.checkListener = listener;
	}

	/**
	 * Returns false for a null or empty list instead of throwing.
	 */
	public boolean isItemCheck(int position) {
		if (members != null && !members.isEmpty()) {
			return members.get(position).isCheck();
		} else {
			return false;
		}
	}

	public interface OnItemCheckedChangeListener {
		public void OnItemCheckedChange(CompoundButton buttonView, int position, boolean isChecked);
	}

	public class RemoveMemberViewHolder {
		private CheckBox checkBox;
		private RoundImageView avatarImage;
		private TextView nameText;

		public RemoveMemberViewHolder(View view) {
			checkBox = (CheckBox) view.findViewById(R.id.act_circle_remove_member_cb);
			avatarImage = (RoundImageView) view.findViewById(R.id.act_circle_remove_member_tv_avatar);
			nameText = (TextView) view.findViewById(R.id.act_circle_remove_member_tv_name);
		}
	}
}
