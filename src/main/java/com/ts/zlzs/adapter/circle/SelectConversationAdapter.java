/*
 * Lists conversations to choose from, each row showing the conversation's icon and title. It holds
 * the list given at construction or through setDatas, and getView binds a recycled or newly
 * inflated row through a small view holder.
 */
package com.ts.zlzs.adapter.circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.views.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;

import io.rong.imkit.model.UIConversation;

import java.util.List;

public class SelectConversationAdapter extends BaseAdapter {
	/**
	 * May be null; getCount returns 0 in that case, so getItem and getView are not reached.
	 */
	private List<UIConversation> conversations;
	private Activity activity;
	private LayoutInflater inflater;
	private ZlzsApplication app;

	public SelectConversationAdapter(Activity activity, List<UIConversation> conversations, ZlzsApplication app) {
		this.activity = activity;
		this.conversations = conversations;
		this.inflater = LayoutInflater.from(activity);
		this.app = app;
	}

	public void setDatas(List<UIConversation> conversations) {
		this.conversations = conversations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return conversations == null ? 0 : conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConversationViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the layout's root size attributes are not applied from
			// the parent; the list supplies its own layout params.
			convertView = inflater.inflate(R.layout.adapter_circle_select_conversation_layout, null);
			holder = new ConversationViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ConversationViewHolder) convertView.getTag();
		}
		// Concatenating with "" always hands the loader a String, which becomes "null" when the
		// icon value is null.
		ImageLoader.getInstance().displayImage("" + conversations.get(position).getIconUrl(), holder.avatarImage, app.imageDisplayOptions);
		holder.nameText.setText(conversations.get(position).getUIConversationTitle());
		return convertView;
	}

	public class ConversationViewHolder {
		private RoundImageView avatarImage;
		private TextView nameText;

		public ConversationViewHolder(View view) {
			avatarImage = (RoundImageView) view.findViewById(R.id.circle_select_conversation_iv_avatar);
			nameText = (TextView) view.findViewById(R.id.circle_select_conversation_tv_name);
		}
	}
}
