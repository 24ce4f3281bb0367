/*
 * Lets the user search friends and groups by keyword, then acts on a tapped result according to
 * the mode in the launching intent. In "recommend" mode it sends the given member's card. In
 * "share" mode it sends a rich link message. In "contact" mode it opens the friend's home page or
 * the group chat. Typing or the keyboard search action posts the keyword, and the reply, under
 * request code 0, is parsed into searchResult, which the adapter shows and the click callbacks
 * index into; a successful send closes the page with an animation.
 */
package com.ts.zlzs.ui.circle;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.views.TipsEditText;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.SearchResultAdapter;
import com.ts.zlzs.bean.contact.ContactList;
import com.ts.zlzs.bean.contact.DoctorInfo;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.rongplugin.IDCardMessage;
import com.ts.zlzs.views.DialogHelper;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;

/***
 * 这个搜索页中有三种情况 contact 搜索联系人 recommend 推荐名片 share 分享资源 发消息后都是需要结束当前页的
 */

public class CircleContactSearchActivity extends BaseActivity
		implements SearchResultAdapter.ContactClickListener, SearchResultAdapter.GroupClickListener {
	private SearchResultAdapter adapter;
	private TipsEditText searchEditText;
	private ListView resultListView;

	/**
	 * Last parsed search response. The click callbacks read friends and groups from it by the
	 * position the adapter reports, so it must match what the list currently shows.
	 */
	private ContactList searchResult;
	/**
	 * Set only in "recommend" mode; its uid, username and avatar become the content of the card.
	 */
	private DoctorInfo memberInfo;
	/**
	 * Read from the "type" extra and compared with "contact", "recommend" and "share"; any other
	 * value makes taps on result rows do nothing.
	 */
	private String mode;
	private String shareUrl;// this is all type url
	private String shareTitle;// this is all type title
	private String shareDescription;// this is rich type description
	private String shareImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_search_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		// Only the extras for the active mode are read, so the fields of the other mode stay null.
		mode = getIntent().getStringExtra("type");
		if ("recommend".equals(mode)) {
			memberInfo = (DoctorInfo) getIntent().getSerializableExtra("memberInfoBean");
		} else if ("share".equals(mode)) {
			shareUrl = getIntent().getStringExtra("shareUrl");
			shareTitle = getIntent().getStringExtra("title");
			shareDescription = getIntent().getStringExtra("description");
			shareImageUrl = getIntent().getStringExtra("imageUrl");
		}
	}

	@Override
	protected void setTitleViews() {
		titleText.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		searchEditText = (TipsEditText) findViewById(R.id.act_friend_search_et);
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		// Focus is requested first so the soft keyboard opened here targets the search box.
		KeyboardUtils.openKeyBorad(this);
		resultListView = (ListView) findViewById(R.id.act_friend_search_listview);

		// The activity itself listens; handleTitleClick below finishes the page for this id.
		findViewById(R.id.act_friend_search_tv_cancel).setOnClickListener(this);

		adapter = new SearchResultAdapter(this, application.imageDisplayOptions, mode);
		adapter.setContactClickListener(this);
		adapter.setGroupClickListener(this);
		resultListView.setAdapter(adapter);

		searchEditText.setEditTextInputListener(new TipsEditText.EditTextInputListener() {
			@Override
			public void FocusCallback(boolean hasFocus) {
			}

			@Override
			public void InputCallback(boolean input) {
				// Searches only when the listener reports input. The text is trimmed, so
				// whitespace-only input reaches searchFriends as empty and is dropped there.
				if (input) {
					searchFriends(searchEditText.getText().toString().trim());
				}
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the IME search action and a hardware search key; event can be null
				// for IME actions, hence the check. Returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && KeyEvent.KEYCODE_SEARCH == event.getKeyCode())) {
					searchFriends(searchEditText.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void handleTitleClick(int viewId) {
		super.handleTitleClick(viewId);
		switch (viewId) {
		case R.id.act_friend_search_tv_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void searchFriends(String key) {
		// Empty keys send nothing. The reply comes back through showDataView with request code 0,
		// which is the third argument here.
		if (!TextUtils.isEmpty(key)) {
			HttpParams params = new HttpParams();
			params.put("word", key);
			HttpClient.post("https://app.example/zlzs/v9/circle/friend_search", params, 0, this);
		}
	}

	@Override
	protected void showDataView(int requestCode, String result) {
		super.showDataView(requestCode, result);
		if (requestCode == 0) {
			try {
				// A parse failure only shows a toast and leaves the previous searchResult and list
				// in place. The highlight word is read from the box again, so it is the current
				// text, not necessarily the text that was searched.
				searchResult = JSONObject.parseObject(result, ContactList.class);
				adapter.setHighLightWord(searchEditText.getText().toString().trim());
				adapter.setData(searchResult);
			} catch (JSONException e) {
				showShortToast("数据解析失败，请稍后再试");
			}
		}
	}

	@Override
	public void onContactClickListener(int postion) {
		// postion indexes the friend list of the latest result; a null entry is ignored.
		final ContactList.FriendItem item = searchResult.getFriend().get(postion);
		if (item != null) {
			if ("recommend".equals(mode)) {
				DialogHelper.showDialog(this, "是否将“" + memberInfo.getUsername() + "”推荐给“" + item.getName() + "”", "确定",
						"取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getId() == R.id.dialog_prompt_btn_ok) {
									// The private target id is the uid with a prefix, e.g. uid 42
									// gives "iiyi42". Caching that name and avatar before sending
									// lets the conversation show them.
									RongIM.getInstance().refreshUserInfoCache(new UserInfo("iiyi" + item.getUid(),
											item.getName(), Uri.parse(item.getAvatar())));
									// The card carries the recommended member's uid, username and
									// avatar as a string; a null avatar becomes "null" through the
									// concatenation.
									sendCardMessage(Conversation.ConversationType.PRIVATE, "iiyi" + item.getUid(),
											memberInfo.getUid(), memberInfo.getUsername(), "" + memberInfo.getAvatar());
								} else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
									DialogHelper.cancelDialog();
								}
							}
						});
			} else if ("share".equals(mode)) {
				DialogHelper.showDialog(this, "是否将“" + shareTitle + "”分享给“" + item.getName() + "”", "确定", "取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getId() == R.id.dialog_prompt_btn_ok) {
									RongIM.getInstance().refreshUserInfoCache(new UserInfo("iiyi" + item.getUid(),
											item.getName(), Uri.parse(item.getAvatar())));
									// Same flow as the card case, but the payload is the shared
									// link with its title, description and image.
									sendRichMessage(Conversation.ConversationType.PRIVATE, "iiyi" + item.getUid(),
											shareUrl, shareTitle, shareDescription, shareImageUrl);
								} else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
									DialogHelper.cancelDialog();
								}
							}
						});
			} else if ("contact".equals(mode)) {
				// In contact mode a tap opens the member's home page instead of sending anything.
				ActivityNavigator.toCircleGroupsMemberHome(this, item.getUid());
			}
		}
	}

	@Override
	public void onGroupClickListener(int postion) {
		// Group ids get the "group" prefix, e.g. group_id 7 gives "group7", used both for the
		// cache entry and as the message target.
		final ContactList.GroupItem item = searchResult.getGroup().get(postion);
		if ("recommend".equals(mode)) {
			DialogHelper.showDialog(this, "是否将“" + memberInfo.getUsername() + "”推荐给“" + item.getGroup_name() + "”", "确定",
					"取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.dialog_prompt_btn_ok) {
								RongIM.getInstance().refreshGroupInfoCache(new Group("group" + item.getGroup_id(),
										item.getGroup_name(), Uri.parse(item.getGroup_cover())));
								sendCardMessage(Conversation.ConversationType.GROUP, "group" + item.getGroup_id(),
										memberInfo.getUid(), memberInfo.getUsername(), "" + memberInfo.getAvatar());
							} else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
								DialogHelper.cancelDialog();
							}
						}
					});
		} else if ("share".equals(mode)) {
			DialogHelper.showDialog(this, "是否将“" + shareTitle + "”分享给“" + item.getGroup_name() + "”", "确定", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.dialog_prompt_btn_ok) {
								RongIM.getInstance().refreshGroupInfoCache(new Group("group" + item.getGroup_id(),
										item.getGroup_name(), Uri.parse(item.getGroup_cover())));
								sendRichMessage(Conversation.ConversationType.GROUP, "group" + item.getGroup_id(),
										shareUrl, shareTitle, shareDescription, shareImageUrl);
							} else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
								DialogHelper.cancelDialog();
							}
						}
					});
		} else if ("contact".equals(mode)) {
			// The group cache is filled only when it has no entry yet. The chat then opens with
			// the group name as title, and this page stays open.
			if (RongUserInfoManager.getInstance().getGroupInfo("group" + item.getGroup_id()) == null) {
				RongIM.getInstance().refreshGroupInfoCache(new Group("group" + item.getGroup_id(),
						item.getGroup_name(), Uri.parse(item.getGroup_cover())));
			}
			RongIM.getInstance().startGroupChat(this, "group" + item.getGroup_id(), item.getGroup_name());
		}
	}

	// 发送名片消息
	private void sendCardMessage(Conversation.ConversationType conversationType, String targetId, String id,
			String title, String portraitUrl) {
		// Builds the card from id, title and portrait and sends it with no push content or push
		// data. On success it shows a toast and closes the page; on error only a toast shows, so
		// the user can try again.
		IDCardMessage cardMessage = IDCardMessage.obtain(id, title, portraitUrl);
		RongIM.getInstance().sendMessage(conversationType, targetId, cardMessage, null, null,
				new RongIMClient.SendMessageCallback() {

					@Override
					public void onSuccess(Integer messageId) {
						showShortToast("发送成功");
						exitWithAnimation();
					}

					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode e) {
						showShortToast("发送失败");
					}
				});

	}

	// 发送图文分享消息
	private void sendRichMessage(Conversation.ConversationType conversationType, String targetId, String url,
			String title, String content, String imageUrl) {
		// Wraps the rich content, built in the order title, content, image, url, in a Message
		// addressed to the target. Success and error are handled as in sendCardMessage, while
		// onAttached, called once the message is stored locally, does nothing.
		Message message = Message.obtain(targetId, conversationType,
				RichContentMessage.obtain(title, content, imageUrl, url));
		RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {

			@Override
			public void onAttached(Message message) {// 消息保存本地调用

			}

			@Override
			public void onSuccess(Message message) {// 消息发送成功调用
				showShortToast("发送成功");
				exitWithAnimation();
			}

			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {// 消息发送失败调用
				showShortToast("发送失败");
			}
		});
	}
}
