/*
 * Binds lock-screen message items to the platform two-line list row. Line one is the conversation
 * name with its unread count. Line two is the latest message, prefixed by the member name when one
 * is set.
 */
package com.ts.zlzs.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.ui.dialog.LockMsgDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏消息列表：每个会话一行，会话名（未读数）与最新一条消息
 */
public class LockMsgAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount works before setData; setData keeps the caller's list as given, so
	 * that list must not be null.
	 */
	private List<LockMsgDialog.MsgItem> items = new ArrayList<>();

	public LockMsgAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<LockMsgDialog.MsgItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public LockMsgDialog.MsgItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		LockMsgDialog.MsgItem item = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText(item.getUnread() > 1 ? item.getUserName() + "(" + item.getUnread() + ")" : item.getUserName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(item.getMemberName())
				? item.getMsg() : item.getMemberName() + ": " + item.getMsg());
		return convertView;
	}
}
