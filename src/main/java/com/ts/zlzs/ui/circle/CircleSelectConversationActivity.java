/*
 * Lets the user pick a private or group RongIM conversation to receive either a doctor
 * recommendation card or a shared link. The mode comes from the "type" extra read in initVariable,
 * which also loads that mode's payload and finishes the screen for anything other than recommend,
 * share or contact. onCreate loads the conversation list, keeps the private and group entries in
 * conversations and hands that list to contactAdapter, so row positions match conversations
 * indexes. A row tap opens a confirm dialog whose OK button sends an IDCardMessage or
 * RichContentMessage, then shows a toast and calls goBack on success.
 */
package com.ts.zlzs.ui.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.SelectConversationAdapter;
import com.ts.zlzs.bean.contact.DoctorInfo;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.rongplugin.IDCardMessage;
import com.ts.zlzs.views.DialogHelper;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

import java.util.ArrayList;
import java.util.List;

public class CircleSelectConversationActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Backs the visible list; its data is set from conversations at the end of showConversations.
	 */
	private SelectConversationAdapter contactAdapter;
	private ListView listView;
	/**
	 * Never attached to the list view; it serves only to look up and hold UIConversation objects
	 * by type and target id, so a known conversation is reused rather than obtained again.
	 */
	private ConversationListAdapter conversationAdapter;
	private TextView emptyView;
	/**
	 * One of recommend, share or contact; decides which extras are read, where the search entry
	 * leads and what a row tap sends.
	 */
	private String type;
	private DoctorInfo memberInfo;
	/**
	 * Filtered conversations in display order; onItemClick reads it with the tapped row position.
	 */
	private List<UIConversation> conversations;
	/**
	 * Link payload fields, filled only in share mode and passed unchanged to search and to the
	 * sent message.
	 */
	private String shareUrl;
	private String title;
	private String description;
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_select_conversation_layout);
		setViews();
		loadConversations();
	}

	@Override
	protected void initVariable() {
		// Any value outside the three handled types shows an error toast and finishes, and the
		// return skips adapter setup.
		type = getIntent().getStringExtra("type");
		if ("recommend".equals(type)) {
			memberInfo = (DoctorInfo) getIntent().getSerializableExtra("memberInfoBean");
		} else if ("share".equals(type)) {
			shareUrl = getIntent().getStringExtra("shareUrl");
			title = getIntent().getStringExtra("title");
			description = getIntent().getStringExtra("description");
			imageUrl = getIntent().getStringExtra("imageUrl");
		} else if (!"contact".equals(type)) {
			showToast("启动失败，请稍后重试");
			finish();
			return;
		}
		conversationAdapter = new ConversationListAdapter(this);
		contactAdapter = new SelectConversationAdapter(this, conversations, app);
		conversations = new ArrayList<>();
	}

	@Override
	protected void setTitleViews() {
		tvTitle.setText("选择联系人");
		ivRight.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		emptyView = (TextView) findViewById(R.id.circle_select_conversation_tv_empty);
		listView = (ListView) findViewById(R.id.circle_select_conversation_lv);
		findViewById(R.id.view_circle_select_conversation_top_search).setOnClickListener(this);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onViewClick(int id) {
		super.onViewClick(id);
		if (id == R.id.view_circle_select_conversation_top_search) {
			if ("recommend".equals(type)) {
				ActivityNavigator.toCircleContactSearchForRecommend(this, memberInfo, type);
			} else if ("share".equals(type)) {
				ActivityNavigator.toCircleContactSearchForShare(this, type, shareUrl, title, description, imageUrl);
			} else if ("contact".equals(type)) {
				ActivityNavigator.toCircleContactSearch(this, type);
			}
		}
	}

	private void loadConversations() {
		// The list arrives asynchronously; only a successful result reaches showConversations.
		RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> conversationList) {
				showConversations(conversationList);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				// On error the list is left as it is and the empty hint is hidden.
				emptyView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A null list shows only the empty hint. Otherwise each kept conversation becomes a
	 * UIConversation, appended to conversations in the order RongIM returned them.
	 */
	private void showConversations(List<Conversation> conversationList) {
		if (conversationList == null) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			for (Conversation conversation : conversationList) {
				Conversation.ConversationType conversationType;
				conversationType = conversation.getConversationType();

				// Conversations of any other type, such as system or chat room ones, are skipped
				// and never shown.
				if (!conversationType.equals(Conversation.ConversationType.GROUP) && !conversationType.equals(Conversation.ConversationType.PRIVATE)) {
					continue;
				}


				String targetId = conversation.getTargetId();
				int position = conversationAdapter.findPosition(conversationType, targetId);
				UIConversation uiConversation;
				// Example: a private chat with target u1 not yet cached gives a negative position,
				// so a new UIConversation is created and cached; a later pass for u1 finds its
				// index and only refreshes the unread count.
				if (position < 0) {
					uiConversation = UIConversation.obtain(conversation, false);
					conversationAdapter.add(uiConversation);
				} else {
					uiConversation = conversationAdapter.getItem(position);
					uiConversation.setUnReadMessageCount(conversation.getUnreadMessageCount());
				}
				conversations.add(uiConversation);
			}
			// The hint follows the count after filtering, so a list holding only non-group,
			// non-private entries still shows it.
			if (conversations.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			contactAdapter.setDatas(conversations);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if ("recommend".equals(type)) {
			// The prompt names the recommended user and the title of the chosen conversation.
			DialogHelper.showDialog(this, "是否将“" + memberInfo.getUsername() + "”推荐给“" + conversations.get(position).getUIConversationTitle() + "”", "确定", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One listener serves both dialog buttons, told apart by view id; only OK
					// sends, and cancel just closes the dialog.
					if (v.getId() == R.id.dialog_prompt_btn_ok) {
						UIConversation conversation = conversations.get(position);
						// Appending an empty string turns the avatar value into the String
						// argument the card takes.
						sendIdCardMessage(conversation.getConversationType(), conversation.getConversationTargetId(), memberInfo.getUid(), memberInfo.getUsername(), memberInfo.getAvatar() + "");
					} else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
						DialogHelper.cancelDialog();
					}
				}
			});


		} else if ("share".equals(type)) {
			DialogHelper.showDialog(this, "是否将“" + title + "”分享给“" + conversations.get(position).getUIConversationTitle() + "”", "确定", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.dialog_prompt_btn_ok) {
						UIConversation conversation = conversations.get(position);
						// Sends the link payload read from the share extras to the chosen
						// conversation.
						sendRichContentMessage(conversation.getConversationType(), conversation.getConversationTargetId(), shareUrl, title, description, imageUrl);
					} else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
						DialogHelper.cancelDialog();
					}
				}
			});

		}
	}

	/**
	 * 发送融云中的IDCardMessage自定义消息
	 */
	private void sendIdCardMessage(Conversation.ConversationType type, String contactId, String uid, String userName, String cover) {
		IDCardMessage message = IDCardMessage.obtain(uid, userName, cover);
		// Both null arguments pass no extra values; success shows a toast and calls goBack, while
		// failure only shows a toast, leaving the user here to try again.
		RongIM.getInstance().sendMessage(type, contactId, message, null, null, new RongIMClient.SendMessageCallback() {
			@Override
			public void onSuccess(Integer integer) {
				showToast("发送成功");
				goBack();
			}

			@Override
			public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
				showToast("发送失败");
			}
		});
	}

	/**
	 * 发送融云中的richContentMessage自定义消息
	 */
	private void sendRichContentMessage(Conversation.ConversationType type, String contactId, String shareUrl, String title, String description, String imageUrl) {
		// Wraps title, description, image and link in a RichContentMessage addressed by target id
		// and conversation type.
		Message message = Message.obtain(contactId, type, RichContentMessage.obtain(title, description, imageUrl, shareUrl));
		RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(Message message) {

			}

			@Override
			public void onSuccess(Message message) {
				showToast("发送成功");
				goBack();
			}

			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {
				showToast("发送失败");
			}
		});
	}
}
