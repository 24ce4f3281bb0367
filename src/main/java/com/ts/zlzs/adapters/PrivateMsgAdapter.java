/*
 * Binds a list of private message replies into a two-sided chat view. Messages whose uid matches
 * the current user's use the right-hand layout; all others use the left-hand layout with an avatar
 * that opens the sender's personal center. getItemViewType picks the layout, and getView inflates
 * each recycled row once, caching its views in MsgViewHolder. It then fills in the content and
 * shows or hides a time header based on the gap to the previous message.
 */
package com.ts.zlzs.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.activity.OtherPersonalCenterActivity;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.forum.ReplyItem;

import java.util.List;

/**
 * 私信详情适配器
 * 
 */
@SuppressLint("RtlHardcoded")
public class PrivateMsgAdapter extends BaseAdapter {
	private List<ReplyItem> messages;
	private LayoutInflater inflater;
	private ZlzsApplication app;
	/**
	 * These view-type values must stay in the range 0 to getViewTypeCount()-1, which is 0 and 1
	 * here, because the list recycles rows per type.
	 */
	private final int typeSelf=0,typeOther=1;
	/**
	 * Compared against each message's uid to decide which side a message is drawn on.
	 */
	private String currentUid="";
	private Intent intent;
	private Context context;
	public PrivateMsgAdapter(Context context,List<ReplyItem> messages,ZlzsApplication app,String currentUid) {
		this.app = app;
		this.inflater = LayoutInflater.from(context);
		this.messages = messages;
		this.currentUid = currentUid;
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list is treated as empty, but getItem, getItemViewType and getView still index
		// the list directly.
		return messages == null ? 0 : messages.size();
	}
	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The same choice is recomputed in getView, so a recycled row is only handed back for a
		// message of the same side.
		return messages.get(position).getUid().equals(currentUid)?typeSelf:typeOther;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MsgViewHolder viewHolder;
		ReplyItem message = messages.get(position);
		
		int ltype = getItemViewType(position);
		if(convertView == null){
			viewHolder = new MsgViewHolder();
			switch (ltype) {
			case typeSelf:
				convertView = inflater.inflate(R.layout.private_msg_list_item_detail_right, null);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.list_item_detail_private_msg_honor_tv_content);
				viewHolder.topLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_detail_private_msg_honor_rl_top);
				viewHolder.timeView=(TextView) convertView.findViewById(R.id.list_item_private_msg_data_tv_time);
				break;
			case typeOther:
				convertView = inflater.inflate(R.layout.private_msg_list_item_detail_left, null);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.list_item_detail_private_msg_guest_tv_content);
				viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.list_item_detail_private_msg_guest_iv_icon);
				viewHolder.topLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_detail_private_msg_guest_rl_top);
				viewHolder.timeView=(TextView) convertView.findViewById(R.id.list_item_private_msg_data_tv_time);
				break;
			default:
				break;
			}

			// Only newly inflated rows get a holder; recycled rows reuse the one stored in their
			// tag.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (MsgViewHolder) convertView.getTag();
		}

		// show the time when at least 120 seconds passed since the previous message
		long time=0, lastTime=0;
		boolean isShow=false;
		// Rows at positions 0 and 1 always show the time. From position 2 on, a row's addtime is
		// compared in seconds with the previous row's. For example, 1130 against 1000 gives 130,
		// which shows the time, while 1100 against 1000 gives 100, which hides it. Long.parseLong
		// throws NumberFormatException if addtime is not numeric.
		if(position > 1){
			time=Long.parseLong(message.getAddtime());
			lastTime=Long.parseLong(messages.get(position-1).getAddtime());
			if(position>0){
				if((time - lastTime) >= 120){
						isShow=true;
				}
			}else{
				isShow=true;
			}
		}else{
			isShow=true;
		}

		if(ltype == typeSelf){
			viewHolder.topLayout.setVisibility(View.VISIBLE);
			//show
			if(isShow){
				viewHolder.timeView.setVisibility(View.VISIBLE);
				// addtime is in seconds and is multiplied by 1000 to give the milliseconds the
				// formatter expects.
				viewHolder.timeView.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(message.getAddtime()) * 1000, "yyyy-MM-dd HH:mm"));
			}else{//hide
				// The time must be hidden explicitly, since a recycled row may still show it from
				// an earlier binding.
				viewHolder.timeView.setVisibility(View.GONE);
			}

			viewHolder.contentView.setText(message.getContent());
		}else if(ltype == typeOther){
			viewHolder.topLayout.setVisibility(View.VISIBLE);
			//show
			if(isShow){
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(message.getAddtime()) * 1000, "yyyy-MM-dd HH:mm"));
			}else{//hide
				viewHolder.timeView.setVisibility(View.GONE);
			}
			viewHolder.contentView.setText(message.getContent());
			ImageLoader.getInstance().displayImage(message.getAvatar(), viewHolder.avatarView, app.imageDisplayOptions);
			// The listener is set again on every bind, so a recycled avatar always opens the
			// profile for its current position.
			viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final ReplyItem replyItem=messages.get(position);
					intent = new Intent(context, OtherPersonalCenterActivity.class);
					intent.putExtra("type", "0");
					intent.putExtra("fid",replyItem.getUid()+"");
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Rows are not selectable or clickable as list items; only the avatar reacts to taps,
		// through its own listener.
		return false;
	}
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	static class MsgViewHolder {
		TextView contentView;
		ImageView avatarView;
		RelativeLayout topLayout;
		TextView timeView;
	}

}
