/*
 * Lists the user's groups, each row showing a cover image, the group name with its member count,
 * and the newest message. lastMessages is a parallel list read at the same position as groups, and
 * it is used only when the two lists have the same size.
 */
package com.ts.zlzs.adapter.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.views.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.contact.TopicSummary;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter {
	private List<TopicSummary> groups;
	/**
	 * Must not be null once getView runs; its entries line up one-to-one with groups.
	 */
	private List<String> lastMessages;
	private Context context;
	private ZlzsApplication app;

	public MyGroupAdapter(Context context, List<TopicSummary> list, List<String> messages, ZlzsApplication app) {
		this.context = context;
		this.groups = list;
		this.lastMessages = messages;
		this.app = app;
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size():0;
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		if (convertView == null) {
			// This a new view we inflate the new layout
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_circle_my_group_list_layout, parent, false);
			viewHolder = new GroupViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(groups.get(position).getCover(), viewHolder.coverImage, app.imageDisplayOptions);
		
		// With name "Study" and count "12" the row reads "Study(12人)"; a missing count shows the
		// bare name, and a missing name clears the text even when a count exists.
		if(!TextUtils.isEmpty(groups.get(position).getName())) {
			if(!TextUtils.isEmpty(groups.get(position).getCount())) {
				viewHolder.nameText.setText(groups.get(position).getName() + "(" +groups.get(position).getCount()+ "人)");
			} else {
				viewHolder.nameText.setText(groups.get(position).getName());				
			}
		} else {
			viewHolder.nameText.setText("");
		}

		// If lastMessages is empty or differs in size from groups, the message view is not
		// touched; an empty entry clears it.
		if(lastMessages.size() > 0 && lastMessages.size() == groups.size()) {
			if(!TextUtils.isEmpty(lastMessages.get(position))) {
				viewHolder.newestMsgText.setText(lastMessages.get(position));
			} else {
				viewHolder.newestMsgText.setText("");
			}
		}
		
		return convertView;
	}
	
	public class GroupViewHolder {
		RoundImageView coverImage;
		TextView nameText;
		TextView newestMsgText;

		public GroupViewHolder(View view) {
			coverImage = (RoundImageView) view.findViewById(R.id.adapter_circle_my_group_list_riv_cover);
			nameText = (TextView) view.findViewById(R.id.adapter_circle_my_group_list_tv_groupname);
			newestMsgText = (TextView) view.findViewById(R.id.adapter_circle_my_group_list_tv_newest_msg);
		}
	}
}
