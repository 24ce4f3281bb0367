/*
 * Lets the user pick contacts from their circle friend list, either to start a new group or to
 * invite them into the existing group named by the "groupid" extra. onCreate registers a finish
 * receiver, builds the views, then loadContacts posts request type 0. showDataView parses the
 * reply, marks contacts who are already group members as uncheckable, and has showContacts tag
 * each contact with an initial letter, sort the list and bind the adapter and sidebar. Checking
 * rows drives OnItemCheckedChange, which mirrors each selection into the horizontal avatar strip
 * and the title count; tapping an avatar unchecks that contact. The title button either opens
 * group creation with the selected ids or posts an invite (type 1), and a successful invite
 * finishes with RESULT_OK.
 */
package com.ts.zlzs.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.ClearEditText;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.SelectContactsAdapter;
import com.ts.zlzs.bean.contact.GroupInfo;
import com.ts.zlzs.bean.contact.SelectableContact;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.circle.utils.LetterComparator;
import com.ts.zlzs.ui.circle.utils.SideBar;
import io.rong.imkit.tools.CharacterParser;
import com.ts.zlzs.views.horizontalview.HorizontalMenuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 创建圈子选择联系人
 */
public class CircleSelectContactsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SectionIndexer,
		SelectContactsAdapter.OnItemCheckedChangeListener,
		HorizontalMenuView.OnHorizontalItemClickListener {

	private FrameLayout contentFrame;
	private ListView listView;
	private LinearLayout searchLayout;
	private LinearLayout selectedList;
	private HorizontalScrollView selectedScroll;
	private HorizontalMenuView selectedMenu;
	private SideBar sideBar;

	private TextView noDataView;
	private TextView tipView;
	private TextView topTitle;
	private TextView emptyView;

	private RelativeLayout contentLayout;

	private ClearEditText searchEdit;

	private SelectContactsAdapter contactAdapter;

	private CharacterParser pinyinUtil;
	private LetterComparator pinyinComparator;

	/**
	 * Sorted, letter-tagged list. Its indices are the ones stored in filteredPositions, in the
	 * avatar strip's position list and in getSelectedIds.
	 */
	private List<SelectableContact> contacts;
	/**
	 * Rows shown while the search box has text; rebuilt on every text change.
	 */
	private List<SelectableContact> filteredContacts;
	/**
	 * Raw contacts parsed from the type-0 reply, before letters are assigned and before sorting.
	 */
	private List<SelectableContact> allContacts = new ArrayList<SelectableContact>();
	private ArrayList<String> selectedIds = new ArrayList<String>();

	private String groupId;
	/**
	 * Read from the intent extra; used only when groupId is non-empty, to mark existing members as
	 * uncheckable.
	 */
	private List<GroupInfo.MemberItem> groupMembers = new ArrayList<GroupInfo.MemberItem>();

	/**
	 * Set to the first visible row on each onScroll callback.
	 */
	private int lastFirstVisible = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_start_group_layout);
		// Registered here and unregistered in onDestroy; any broadcast with this action closes the
		// screen.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixvivel.zlzs.intent_finish_select_contact");
		registerReceiver(finishReceiver, intentFilter);
		// Views are found before loadContacts, so they exist when the reply reaches showDataView.
		setViews();
		loadContacts();
	}

	@Override
	protected void initVariable() {
		groupId = getIntent().getStringExtra("groupid");
		groupMembers = (List<GroupInfo.MemberItem>) getIntent().getSerializableExtra(
				"membersBeanList");
		pinyinUtil = CharacterParser.getInstance();
		pinyinComparator = new LetterComparator();
	}

	@Override
	protected void setTitleViews() {
		titleLeftIcon.setVisibility(View.GONE);
		titleRightText.setVisibility(View.VISIBLE);
		titleText.setText("选择联系人");
		titleRightText.setText("");
	}

	@Override
	protected void setViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.circle_start_rlay_content);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		searchLayout = (LinearLayout) findViewById(R.id.act_choose_member_ll_search);
		noDataView = (TextView) findViewById(R.id.act_choose_member_no_datas);
		topTitle = (TextView) findViewById(R.id.act_choose_member_tv_top_title);
		tipView = (TextView) findViewById(R.id.act_choose_member_tip);
		sideBar = (SideBar) findViewById(R.id.act_choose_member_sidebar);
		listView = (ListView) findViewById(R.id.act_choose_member_lv);
		contentFrame = (FrameLayout) findViewById(R.id.act_choose_member_flay_content);
		searchEdit = (ClearEditText) findViewById(R.id.act_choose_member_tv_search);
		selectedScroll = (HorizontalScrollView) findViewById(R.id.act_choose_member_hsv_group_member);
		selectedList = (LinearLayout) findViewById(R.id.act_choose_member_ll_horizontal_list);

		selectedMenu = new HorizontalMenuView(this,application);
		selectedMenu.init(selectedScroll, selectedList);
		selectedMenu.setOnHorizontalItemClickListener(this);

		listView.setOnItemClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Matching is a substring test of each name against the trimmed query. Each
				// match's index in contacts is appended to filteredPositions, so filtered row k is
				// contacts.get(filteredPositions.get(k)). For example, matches at indices 2 and 5
				// give [2, 5], and filtered row 1 maps to contacts index 5.
				if (s.length() > 0) {
					String query = searchEdit.getText().toString().trim();
					filteredContacts = new ArrayList<SelectableContact>();
					filteredContacts.clear();
					for (int i = 0; i < contacts.size(); i++) {
						if (contacts.get(i).getName().contains(query)) {
							filteredContacts.add(contacts.get(i));
							filteredPositions.add(i);
						}
						contactAdapter.setDatas(filteredContacts);
						if (filteredContacts.size() == 0) {
							noDataView.setVisibility(View.VISIBLE);
						} else {
							noDataView.setVisibility(View.GONE);
						}

					}
				} else {
					// With no text, the full list is shown. filteredPositions was emptied in
					// beforeTextChanged, so rows index contacts directly.
					noDataView.setVisibility(View.GONE);
					contactAdapter.setDatas(contacts);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Emptied before every edit, so onTextChanged rebuilds the mapping from scratch.
				// An empty mapping means adapter rows and contacts indices are the same.
				filteredPositions.clear();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * 由于过滤时,联系人列表有过变动,导致点击之后,获取的数据不准确</br> 因此将过滤动作变动,导致的position变动,记录到此集合中,对过滤的处理
	 */
	private List<Integer> filteredPositions = new ArrayList<Integer>();

	@Override
	protected void handleTitleClick(int v) {
		super.handleTitleClick(v);
		switch (v) {
		case R.id.title_tv_right:
			selectedIds = getSelectedIds();
			// With no groupId, group creation is opened even when no ids are selected. With a
			// groupId, the invite needs at least one selection.
			if (TextUtils.isEmpty(groupId)) {
				ActivityNavigator.toCircleCreateGroups(CircleSelectContactsActivity.this, selectedIds);
			} else {
				if (selectedIds.size() > 0) {
					inviteMembers(selectedIds);
				} else {
					showShortToast("请选择联系人");
				}
			}
			break;
		}
	}

	private void loadContacts() {
		// Shares the requestFlags[0] slot with inviteMembers, so while either request is pending,
		// a call to the other sends nothing.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("op", "list");
			params.put("uid", application.userInfo.getUid());
			HttpClient.getInstance().post("https://api.example/v9/circle/friend", params,0, this);
		}
	}

	/**
	 * 邀请成员
	 */
	private void inviteMembers(List<String> contactList) {
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("uid", application.userInfo.uid);
			params.put("groupid", groupId);
			// Ids are joined with commas; for example, ["a", "b"] is sent as "a,b".
			params.put("members", joinIds(contactList));
			HttpClient.post("https://api.example/v9/circle/group_member_invite", params, 1, this);
		}
	}

	@Override
	protected void showDataView(int reqType, String result) {
		super.showDataView(reqType, result);
		switch (reqType) {
		case 0:
			contentLayout.setVisibility(View.VISIBLE);
			allContacts.clear();
			allContacts = JSONArray
					.parseArray(result, SelectableContact.class);
			// In invite mode, each contact whose id equals a member's uid becomes uncheckable, by
			// checking every contact against every member.
			if (!TextUtils.isEmpty(groupId)) {
				for (int i = 0; i < allContacts.size(); i++) {
					for (int j = 0; j < groupMembers.size(); j++) {
						if (allContacts.get(i).getId()
								.equals(groupMembers.get(j).getUid())) {
							allContacts.get(i).setUnCheckable(true);
						}
					}
				}
			}

			// An empty reply hides the list, search bar and sidebar, and shows the empty view
			// instead.
			if (allContacts.size() > 0) {
				contentFrame.setVisibility(View.VISIBLE);
				showContacts(allContacts);
				emptyView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.VISIBLE);
			} else {
				contentFrame.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
			}
			break;
		case 1:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	private void showContacts(List<SelectableContact> contacts) {
		sideBar.setTextView(tipView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				// The letter's first char serves as the section index. When no contact starts with
				// it, the position is -1 and the list does not move.
				char ch = letter.charAt(0);
				int position = contactAdapter.getPositionForSection(ch);
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		// Letters are assigned before sorting, so LetterComparator sees them. The adapter then
		// wraps this.contacts, the same list that the index-based methods use.
		this.contacts = buildLetters(contacts);
		Collections.sort(this.contacts, pinyinComparator);
		contactAdapter = new SelectContactsAdapter(this, this.contacts,application);
		contactAdapter.setOnItemCheckedChangeListener(this);
		listView.setAdapter(contactAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				getSectionForPosition(firstVisibleItem);
				int section = getSectionForPosition(firstVisibleItem);
				int firstInSection = getPositionForSection(section);
				lastFirstVisible = firstVisibleItem;
			}
		});
	}

	/**
	 * 为联系人设置真正的首字母
	 */
	private List<SelectableContact> buildLetters(List<SelectableContact> data) {
		List<SelectableContact> contactList = new ArrayList<SelectableContact>();
		for (int i = 0; i < data.size(); i++) {
			SelectableContact contact = data.get(i);
			// Takes the first character of getSelling's result, upper-cased. A-Z is kept as is,
			// and anything else becomes "#"; for example, a result starting with "w" gives "W",
			// and one starting with "3" gives "#". The contact objects are changed in place.
			String letters = pinyinUtil.getSelling(contact.getName())
					.substring(0, 1).toUpperCase();
			if (letters.matches("[A-Z]")) {
				contact.setLetters(letters.toUpperCase());
			} else {
				contact.setLetters("#");
			}
			contactList.add(contact);
		}
		return contactList;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).getLetters().toUpperCase().charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the contact's letter, the same value getPositionForSection
		// compares against.
		return contacts.get(position).getLetters().charAt(0);
	}

	private ArrayList<String> getSelectedIds() {
		ArrayList<String> idList = new ArrayList<String>();
		// The strip's position list holds contacts indices. An empty id list is returned when that
		// list is null or there are no contacts.
		if (selectedMenu.getPositionList() == null
				|| contacts == null
				|| (contacts != null && contacts.size() == 0)) {
			return idList;
		}
		for (int i = 0; i < selectedMenu.getPositionList().size(); i++) {
			idList.add(contacts.get(selectedMenu.getPositionList().get(i))
					.getId());
		}
		return idList;
	}

	/**
	 * Counts checks across the full contacts list, whatever the current filter.
	 */
	private int getCheckedCount() {
		int count = 0;
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).isChecked()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void OnItemCheckedChange(CompoundButton buttonView, int position,
			boolean isChecked) {
		// While a filter is active, the adapter row is translated to its index in contacts.
		if (filteredPositions.size() != 0) {
			position = filteredPositions.get(position);
		}
		contacts.get(position).setChecked(isChecked);

		// The strip changes only when its item count differs from the checked count, so a callback
		// that leaves the count unchanged does not touch it.
		if (selectedMenu.getListCount() != getCheckedCount()) {
			if (!isChecked) {
				selectedMenu.removeImgWithPositionOfSourceData(position);
			} else {
				selectedMenu.addImg(position, contacts.get(position)
						.getAvatar());
			}

			if (getCheckedCount() != 0) {
				// The title shows "确定(n)" with n checked, and the search icon is hidden while
				// anything is selected.
				titleRightText.setText("确定(" + getCheckedCount() + ")");
				findViewById(R.id.act_choose_member_iv_search).setVisibility(
						View.GONE);
			} else {
				titleRightText.setText("");
				findViewById(R.id.act_choose_member_iv_search).setVisibility(
						View.VISIBLE);
			}
		}
	}

	@Override
	public void onHorizontalItemClick(int destPosition, int sourcePosition) {
		// destPosition indexes the strip, and sourcePosition indexes contacts.
		selectedMenu.removeImgWithPositionOfSelf(destPosition);
		// While filtering, the adapter row differs from the contacts index, so filteredContacts is
		// searched for the same contact to find the row to uncheck.
		if (filteredPositions.size() != 0) {
			contacts.get(sourcePosition).setChecked(false);
			for (int i = 0; i < filteredContacts.size(); i++) {
				if (contacts.get(sourcePosition).equals(filteredContacts.get(i))) {
					contactAdapter.updateCheckStatus(i, false);
					break;
				}
			}
		} else {
			contacts.get(sourcePosition).setChecked(false);
			contactAdapter.updateCheckStatus(sourcePosition, false);
		}
		if (getCheckedCount() > 0) {
			titleRightText.setText("确定(" + getCheckedCount() + ")");
			findViewById(R.id.act_choose_member_iv_search).setVisibility(
					View.GONE);
		} else {
			titleRightText.setText("");
			findViewById(R.id.act_choose_member_iv_search).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int posTrue;
		// The adapter is updated by visible row, and the model by posTrue, the row's index in
		// contacts.
		if (filteredPositions.size() == 0) {
			posTrue = position;
		} else {
			posTrue = filteredPositions.get(position);
		}
		// Contacts who are already group members cannot be toggled.
		if (contacts.get(posTrue).isUnCheckable() || contacts == null
				|| (contacts != null && contacts.isEmpty())) {
			return;
		}
		if (contactAdapter.isItemCheck(position)) {
			contactAdapter.updateCheckStatus(position, false);
			contacts.get(posTrue).setChecked(false);
		} else {
			contactAdapter.updateCheckStatus(position, true);
			contacts.get(posTrue).setChecked(true);
		}
	}

	/**
	 * 用','连接ID集合
	 */
	private String joinIds(List<String> ids) {
		// Returns null for null input and an empty string for an empty list.
		if (ids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String id : ids) {
			if (!first) {
				sb.append(",");
			} else {
				first = false;
			}
			sb.append(id);
		}
		return sb.toString();
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CircleSelectContactsActivity.this.finish();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		if (null != finishReceiver)
			unregisterReceiver(finishReceiver);
	}
}
