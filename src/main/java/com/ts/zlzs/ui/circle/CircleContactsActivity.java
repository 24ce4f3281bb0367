/*
 * Shows the signed-in user's contacts sorted by the first pinyin letter of each name, with a
 * letter side bar, a pinned section title and a long-press dialog for setting a remark name.
 * loadContacts posts request 0. showDataView parses the reply, and setupContacts adds the current
 * user, assigns letters through computeLetters, sorts the list and installs the adapter and scroll
 * listener. The sorted contacts list is shared by the SectionIndexer methods, the side bar, the
 * scroll handler and the click handlers, and list positions are one larger than contact indices
 * because of the header view. A broadcast receiver registered in onCreate reloads the list and is
 * unregistered in onDestroy.
 */
package com.ts.zlzs.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.ContactListAdapter;
import com.ts.zlzs.bean.contact.SelectableContact;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.circle.utils.LetterComparator;
import com.ts.zlzs.ui.circle.utils.SideBar;
import com.ts.zlzs.ui.dialog.CircleInputDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.tools.CharacterParser;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录界面
 */
public class CircleContactsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SectionIndexer {

	private TextView tipText;
	private SideBar sideBar;
	private ListView listView;
	private ContactListAdapter adapter;

	private FrameLayout contentLayout;

	/**
	 * characterParser converts names to pinyin in computeLetters, and comparator orders contacts
	 * once their letters are set.
	 */
	private CharacterParser characterParser;
	private LetterComparator comparator;

	private View headerView;
	private View footerView;
	private TextView footerAllText;

	/** 待排序数据 */
	private List<SelectableContact> contacts = new ArrayList<SelectableContact>();
	/**
	 * friends holds the parsed server reply, while contacts holds the same objects in a new list
	 * after letters are assigned and the list is sorted.
	 */
	private List<SelectableContact> friends = new ArrayList<SelectableContact>();

	/**
	 * Contact index seen on the previous scroll callback; starting at -1 makes the first callback
	 * always set the pinned title.
	 */
	private int lastFirstVisible = -1;
	private LinearLayout topTitleLayout;
	private TextView topTitleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_contacts_layout);
		// Any broadcast with this action reloads the contacts; the receiver is removed again in
		// onDestroy.
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.ixvivel.zlzs.intent_refresh_contact"));
		setViews();
		loadContacts();
	}

	@Override
	protected void initVariable() {
		characterParser = CharacterParser.getInstance();
		comparator = new LetterComparator();
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("通讯录");
		titleLeftIcon.setVisibility(View.GONE);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("添加医友");
	}

	@Override
	protected void setViews() {
		topTitleLayout = (LinearLayout) findViewById(R.id.act_circle_contacts_llay_top_title);
		topTitleText = (TextView) findViewById(R.id.act_circle_contacts_tv_top_title);
		tipText = (TextView) findViewById(R.id.act_circle_contacts_tip);
		sideBar = (SideBar) findViewById(R.id.act_circle_contacts_sidebar);
		listView = (ListView) findViewById(R.id.act_circle_contacts_lv);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.view_circle_contact_top_layout, null);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.view_circle_contact_footer_layout, null);
		footerAllText = (TextView) footerView
				.findViewById(R.id.circle_contacts_footer_tv_all);
		headerView.findViewById(R.id.view_circle_add_friend_top_search)
				.setOnClickListener(this);
		headerView.findViewById(R.id.act_circle_contacts_rl_add_friend)
				.setOnClickListener(this);
		headerView.findViewById(R.id.act_circle_contacts_rl_group)
				.setOnClickListener(this);
		// The header takes list position 0, so list position p maps to contacts index p - 1;
		// onItemClick, onItemLongClick and the side bar's setSelection(position + 1) all depend on
		// this offset.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		contentLayout = (FrameLayout) findViewById(R.id.act_circle_contacts_flay_content);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * Appends the signed-in user, assigns section letters, sorts, and binds the adapter, the side
	 * bar listener and the pinned-title scroll listener; each call replaces contacts and adapter.
	 */
	private void setupContacts(List<SelectableContact> list) {

		sideBar.setTextView(tipText);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// Adding 1 skips the header, so contact index i lands on list row i + 1.
					listView.setSelection(position + 1);
				} else if ("↑".equals(s)) {
					// "↑" has no contacts of its own, so it scrolls back to the header at list
					// position 0, offset by the header's measured height.
					listView.setSelectionFromTop(0, headerView.getMeasuredHeight());
				}
			}
		});

		// The user is added to the list passed in, so friends contains them too; the footer count
		// in showDataView is read after this and includes them, and onItemLongClick refuses this
		// entry by matching uid.
		list.add(new SelectableContact(application.userInfo.uid, application.userInfo.getUsername(), application.userInfo.getAvatar()));

		contacts = computeLetters(list);

		// 根据a-z进行排序
		Collections.sort(contacts, comparator);

		adapter = new ContactListAdapter(this, contacts, application);

		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 获取首个可见项所在的分组
				firstVisibleItem = Math.min(Math.max(firstVisibleItem - listView.getHeaderViewsCount(), 0), contacts.size() - 1);
				int section = getSectionForPosition(firstVisibleItem);
				// Holds the first contact index of the section that firstVisibleItem belongs to.
				int nextSectionPosition = getPositionForSection(getSectionForPosition(firstVisibleItem));
				// 滑动时重置view位置
				if (firstVisibleItem != lastFirstVisible) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topTitleLayout
							.getLayoutParams();
					params.topMargin = 0;
					topTitleLayout.setLayoutParams(params);
					topTitleText.setText(contacts.get(getPositionForSection(section)).getLetters());
				}
				// 到达下一个section位置时
				if (nextSectionPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = topTitleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topTitleLayout
								.getLayoutParams();
						// When the first child's bottom rises above the title's height, the title
						// is shifted up by the difference; bottom 20 and height 50 give topMargin
						// -30.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							topTitleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								topTitleLayout.setLayoutParams(params);
							}
						}
					}
				}
				// The clamped index is stored, so the next callback compares values on the same
				// contact-index scale.
				lastFirstVisible = firstVisibleItem;
			}
		});

	}

	/**
	 * 为listItem计算显示信息
	 */
	private List<SelectableContact> computeLetters(List<SelectableContact> contacts) {

		// Returns a new list holding the same contact objects, each given a letter: the
		// upper-cased first pinyin character if it is A-Z, otherwise "#". Pinyin starting with "z"
		// gives "Z"; empty pinyin or a leading digit gives "#".
		List<SelectableContact> result = new ArrayList<SelectableContact>();
		for (int i = 0; i < contacts.size(); i++) {
			SelectableContact contact = contacts.get(i);

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(contact.getName());
			String sortString = "";
			if (!TextUtils.isEmpty(pinyin)) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			if (sortString.matches("[A-Z]")) {
				contact.setLetters(sortString.toUpperCase());
			} else {
				contact.setLetters("#");
			}
			result.add(contact);
		}
		return result;
	}

	@Override
	public Object[] getSections() {
		// No section array is provided; section indexes in this class are character values rather
		// than array positions.
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan for the first contact, in list order, whose upper-cased letter equals
		// sectionIndex (35 matches "#"); -1 when none does.
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).getLetters().toUpperCase().charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Section is the char value of the contact's letter; an out-of-range index throws, so the
		// scroll listener clamps before calling.
		return contacts.get(position).getLetters().charAt(0);
	}


	private void loadContacts() {
		// requestFlags[0] blocks a second list request while it is set; request code 0 routes the
		// reply to case 0 of showDataView.
		if (requestFlags[0]) {
			return;
		}
		requestFlags[0] = true;

		showLoading();
		HttpParams params = new HttpParams();
		params.put("op", "list", new boolean[0]);
		params.put("uid", application.userInfo.getUid(), new boolean[0]);
		HttpClient.getInstance().post("https://app.example/zlzs/v9/circle/friend", params, 0, this);
	}

	private int selectedPosition;
	private String remarkText;
	private CircleInputDialog remarkDialog;

	/**
	 * Posts request 1 to set the remark for friend fid; a null or empty remark is sent as an empty
	 * name.
	 */
	private void remarkContact(String fid, String remark) {
		if (requestFlags[1]) {
			return;
		}
		requestFlags[1] = true;

		showLoading();
		HttpParams params = new HttpParams();
		params.put("uid", application.userInfo.uid, new boolean[0]);
		params.put("fid", fid , new boolean[0]);
		if (!TextUtils.isEmpty(remark)) {
			params.put("name", remark, new boolean[0]);
		} else {
			params.put("name", "", new boolean[0]);
		}
		HttpClient.post("https://app.example/zlzs/v9/circle/remark", params, 1, this);
	}

	@Override
	public void onProvideAssistData(Bundle data) {
		super.onProvideAssistData(data);
	}

	@Override
	protected void showDataView(int requestCode, String response) {
		super.showDataView(requestCode, response);
		switch (requestCode) {
		case 0:

			friends.clear();
			friends = JSONArray.parseArray(response, SelectableContact.class);
			// A non-empty reply goes through setupContacts; an empty one gets an adapter over the
			// empty list, a hidden side bar and no footer.
			if (friends.size() > 0) {
				contentLayout.setVisibility(View.VISIBLE);
				setupContacts(friends);
			} else {
				adapter = new ContactListAdapter(this, friends, application);
				listView.setAdapter(adapter);
			}

			if (friends.size() == 0) {
				sideBar.setVisibility(View.GONE);
			} else {
				sideBar.setVisibility(View.VISIBLE);
			}
			if (friends.size() == 0) {
				listView.removeFooterView(footerView);
			} else {
				// Three friends from the server plus the user added in setupContacts gives
				// "共4位联系人".
				footerAllText.setText("共" + friends.size() + "位联系人");
			}
			break;
		case 1:
			// The server returns the saved name; the contact chosen in onItemLongClick is renamed,
			// RongIM's cached user is refreshed under the "iiyi"-prefixed id, and letters and
			// order are recomputed because the new name may change its section.
			String name = JSONObject.parseObject(response).getString("name");
			contacts.get(selectedPosition).setName(name);

			RongIM.getInstance().refreshUserInfoCache(new UserInfo("iiyi" + contacts.get(selectedPosition).getId(),
					name, Uri.parse(contacts.get(selectedPosition).getAvatar())));
			// 为listItem计算显示信息
			contacts = computeLetters(contacts);

			// 根据a-z进行排序
			Collections.sort(contacts, comparator);
			adapter.updateListView(contacts);
			break;
		}
	}

	@Override
	protected void showNetworkToast(Response errorInfo, int requestCode) {
		super.showNetworkToast(errorInfo, requestCode);
		// handleTitleClick maps a page_tv_hint click to loadContacts, which performs the retry.
		showHint("通讯录获取失败，点击重试");
	}

	@Override
	protected void handleTitleClick(int viewId) {
		super.handleTitleClick(viewId);
		// Header views registered with this in setViews are dispatched here alongside the title
		// ids.
		switch (viewId) {
		case R.id.title_tv_right:
			ActivityNavigator.toCircleAddFriend(this);
			break;
		case R.id.page_tv_hint:
			loadContacts();
			break;
		case R.id.view_circle_add_friend_top_search:
			ActivityNavigator.toCircleContactSearch(this, "contact");
			break;
		case R.id.act_circle_contacts_rl_add_friend:
			ActivityNavigator.toCircleAddFriend(this);
			break;
		case R.id.act_circle_contacts_rl_group:
			ActivityNavigator.toCircleMyGroup(this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and contacts.size() + 1 is the footer; both are ignored.
		if (contacts == null || position == 0 || position > contacts.size()) {
			return;
		}
		ActivityNavigator.toCircleGroupsMemberHome(this, contacts.get(position - 1).getId());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0 || position > contacts.size()) {
			return false;
		}
		selectedPosition = position - 1;
		// The user's own entry cannot get a remark, so the long press is not consumed.
		if (contacts.get(selectedPosition).getId().equals(application.userInfo.uid)) {
			return false;
		}

		// The dialog is built once and reused; each show gets new listeners, and setNickName("")
		// clears earlier input.
		if (remarkDialog == null) {
			remarkDialog = new CircleInputDialog(CircleContactsActivity.this, false);
		}
		remarkDialog.show(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remarkDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remarkText = remarkDialog.getNickName();
				// A remark containing a carriage return is rejected: "a\rb" splits into 2 pieces,
				// while "a\r" splits into 1 because trailing empty strings are dropped, and trim
				// then removes the "\r".
				String[] strings = remarkText.split("\r");
				if (strings.length > 1) {
					CircleContactsActivity.this.showShortToast("备注中不能包含换行");
					return;
				}
				remarkContact(contacts.get(selectedPosition).getId(), remarkText.trim());
				remarkDialog.dismiss();
			}
		});
		remarkDialog.setNickName("");
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebinds the current contacts after any returning activity, whatever the request or
		// result code.
		if (adapter != null) {
			adapter.updateListView(contacts);
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadContacts();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
	}
}
