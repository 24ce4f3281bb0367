/*
 * Renders card messages (IDCardMessage) in the chat list. newView inflates the bubble layout once
 * and caches its child views in a holder stored as the view tag, and bindView reads that holder
 * back to fill in the name, id and avatar. A tap opens the card owner's member home page using the
 * context saved in newView, so clicks rely on newView having run first.
 */
package com.ts.zlzs.utils.rongplugin;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.views.RoundImageView;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = IDCardMessage.class, showProgress = true, showPortrait = true, centerInHorizontal = false)
public class RongMessageTemplate extends IContainerItemProvider.MessageProvider<IDCardMessage> {
	
	/**
	 * Holds the looked-up child views so bindView does not repeat findViewById on reused rows.
	 */
	class IDCardViewHolder {
		LinearLayout bubbleLayout;
		TextView nameView;
		TextView idView;
		RoundImageView avatarView;
	}

	private Context context;

	@Override
	public View newView(Context context, ViewGroup group) {
		this.context = context;
		
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_customize_message_idcard_layout, null);
		IDCardViewHolder holder = new IDCardViewHolder();
		holder.bubbleLayout = (LinearLayout) view
				.findViewById(R.id.customer_idcard_message);
		holder.nameView = (TextView) view
				.findViewById(R.id.customer_idcard_message_tv_name);
		holder.idView = (TextView) view
				.findViewById(R.id.customer_idcard_message_tv_id);
		holder.avatarView = (RoundImageView) view
				.findViewById(R.id.customer_idcard_message_iv_avatar);

		view.setTag(holder);

		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, int arg1, IDCardMessage content, UIMessage message) {
		IDCardViewHolder holder = (IDCardViewHolder) view.getTag();

		// Sent messages get the right-side bubble and received ones the left-side bubble.
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
		} else {
			holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
		}

		holder.nameView.setText(content.getUserName());
		holder.idView.setText(content.getUserid());
		ImageLoader.getInstance().displayImage(content.getUserAvatar(), holder.avatarView);
	}

	@Override
	public void onItemClick(View view, int position, IDCardMessage content,
			UIMessage message) {
		// Every occurrence of "iiyi" is removed from the card's user id before navigating, so
		// "iiyi123" becomes "123"; the saved context must be an Activity for the cast to succeed.
		String userid=content.getUserid().replace("iiyi", "");
		ActivityNavigator.toCircleGroupsMemberHome((Activity)context, userid);
	}

	@Override
	public void onItemLongClick(View view, int position, IDCardMessage content, UIMessage message) {

	}

	@Override
	public Spannable getContentSummary(IDCardMessage data) {
		// The same fixed text is returned as the summary for every card message, whatever its
		// content.
		return new SpannableString("[名片消息]");
	}

}
