/*
 * Lists quick-answer reply texts. In mode 1 each row also shows edit and delete buttons. Both
 * buttons in a row share one click listener and carry their row position as a tag, so the listener
 * can work out which reply was chosen. changeMode switches modes and redraws. setClickListener
 * must be called before any row is built, because the listener is attached only when a row is
 * first inflated.
 */
package com.ts.zlzs.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.data.model.IdContent;

import java.util.List;

/**
 * 快问快答回复内容列表的适配器
 */
public class ReplyListAdapter extends BaseAdapter {

	private List<IdContent> replies;
	private LayoutInflater inflater;
	/**
	 * Any value other than 1 acts as display mode.
	 */
	private int mode = 0;// 0表示显示模式，1表示修改或删除模式
	/**
	 * Does nothing until replaced by setClickListener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}

	};

	public ReplyListAdapter(Context context, List<IdContent> replies) {
		this.replies = replies;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view.
		return null == replies ? 0 : replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position).getContent();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_kuaiwen_reply_list_layout, null);
			holder = new ReplyHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.adapter_reply_list_layout_tv);
			holder.editLayout = (LinearLayout) convertView
					.findViewById(R.id.adapter_reply_list_ll_edit);
			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.adapter_reply_list_btn_del);
			holder.editButton = (ImageButton) convertView
					.findViewById(R.id.adapter_reply_list_btn_edit);
			holder.divider = convertView
					.findViewById(R.id.adapter_reply_list_layout_view_divider);
			// Attached once per inflated row; replacing the listener later does not reach rows
			// that already exist.
			holder.deleteButton.setOnClickListener(clickListener);
			holder.editButton.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (ReplyHolder) convertView.getTag();
		}
		if (mode == 1) {
			holder.editLayout.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.editLayout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		IdContent idContent = replies.get(position);
		holder.content.setText(idContent.getContent());
		// The tag is refreshed on every bind, because a reused row may have held a different
		// position.
		holder.deleteButton.setTag(position);
		holder.editButton.setTag(position);
		return convertView;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void changeMode(int mode) {
		this.mode = mode;
		// Redraws the rows so every visible row picks up the new mode.
		notifyDataSetChanged();
	}

	static class ReplyHolder {
		TextView content;
		LinearLayout editLayout;
		ImageButton deleteButton;
		ImageButton editButton;
		View divider;
	}

}
