/*
 * Runs the doctor's online-clinic screen, which has two panels that slide over each other. The top
 * panel lists current conversations from application.conversationList, with a strip of waiting
 * patients from application.waitingList above them. The bottom panel lists follow-up patients in
 * visitList, loaded page by page and filtered by date and label. Data comes from IM recent-contact
 * events, local and system broadcasts, and HTTP posts. Each post carries an integer type code (2
 * delete, 3 accept list, 4 visit list, 5 labels, 6 user info), and showDataView routes responses
 * by that code, while requestFlags uses the same codes to stop a second request of a type being
 * sent while one is marked in flight. Patients with missing profile data are queued in
 * newPatientList and fetched one at a time through handler message 3.
 */
package com.ts.zlzs.ui.clinic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import okhttp3.Response;
import okhttp3.Call;

import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.analytics.Analytics;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.notify.NotificationBuilder;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.ScreenInfo;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.TextUtil;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.WaderListView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.chat.adapter.ClinicPatientAdapter;
import com.ts.zlzs.chat.adapter.ClinicPatientAdapter.PatientHolder;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.data.model.NamedEntity;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.LocalCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own gesture, touch, scroll and item listener for both lists, so each
 * callback branches on the view id to tell the top list from the bottom list.
 */
public class ClinicActivity extends BaseActivity implements OnGestureListener, OnTouchListener, OnScrollListener,
		OnItemClickListener, OnItemLongClickListener {

	// 每页加载数量
	private int pageSize = 20;

	private String defaultTagId = "0";

	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;

	private ListView topListView;
	private WaderListView bottomListView;

	private ScrollView topNoResult;
	private TextView topAskText;

	private ScrollView bottomNoResult;
	private TextView bottomDateText;
	private LinearLayout bottomLabelsLayout;
	private ScrollView bottomLabelsScroll;
	private View bottomLabelsLine;
	private ToggleButton labelFilterToggle;

	/**
	 * True while the last row of the top list is visible; onScroll sets it, and onDown and onFling
	 * read it to allow an upward fling to the bottom panel.
	 */
	private boolean topScrolledToLast;
	/**
	 * True while the first row of the bottom list is visible; it gates the downward fling back to
	 * the top panel.
	 */
	private boolean bottomScrolledToTop;

	// 当前显示的是否为上面的列表
	private boolean topVisible = true;
	/**
	 * True when the bottom list shows its last row; onScrollStateChanged uses it to start loading
	 * the next page.
	 */
	private boolean bottomScrolledToEnd = false;
	// 回访列表已无更多数据
	private boolean bottomNoMore = false;

	private ClinicPatientAdapter topAdapter;
	private ClinicPatientAdapter bottomAdapter;

	/**
	 * Backing rows for bottomAdapter; a response for page 1 clears it and later pages append to
	 * it.
	 */
	private List<ConversationItem> visitList;
	/**
	 * Queue of conversation items whose profile still has to be fetched; handler message 3 takes
	 * one item at a time from its head.
	 */
	private List<ConversationItem> newPatientList;

	// 本地查询到的最近会话，用于同步未读数
	private List<RecentContact> recentContacts;

	private int highlightColor;

	/**
	 * Number of the last visit-list page requested; loadVisitList increments it before sending, so
	 * 0 means nothing has been requested yet, and error handlers decrement it to undo a failed
	 * page.
	 */
	private int pageNumber;
	/**
	 * Row count of visitList after the last visit-list response; paging on scroll only starts when
	 * it is above zero.
	 */
	private int bottomListCount;
	/**
	 * Static flag, true between onResume and onPause; handleRecentContacts then refreshes every
	 * changed contact, not only the unread ones.
	 */
	public static boolean isResumed;

	// 缓存数据
	private LocalCache dataCache;

	// 头部待接诊区域的Views
	private ArrayList<PatientHolder> waitingViews;
	private List<CheckBox> labelCheckBoxes;
	/**
	 * Index into the combined label list, with system labels first (index 0 is the added "all"
	 * entry, id "0") and doctor labels after them, offset by systemLabels.size().
	 */
	private int selectedLabelIndex;

	// 当拖动该ListView的时候，控制其是否可滚动
	private boolean topScrollFlagOnDown;
	/**
	 * Snapshots of the edge flags taken in onDown, so a fling only switches panels if the list was
	 * already at its edge when the finger went down.
	 */
	private boolean bottomScrollFlagOnDown;

	// 日期选择
	private AlertDialog dateDialog;
	private DatePicker datePicker;
	/**
	 * Date parts chosen in the picker, kept as zero-padded strings so the label text matches the
	 * "yyyy-MM-dd" form sent as the date filter.
	 */
	private String selectedYear;
	private String selectedMonth;
	private String selectedDay;
	private Dialog statusDialog;
	private RadioGroup statusRadioGroup;

	// 状态接受广播通知时，不更新
	private boolean statusSetByBroadcast;

	// 长按删除
	private PopupWindow labelPopup;
	private TextView popupLabelView;
	private TextView popupDeleteView;
	private View popupContentView;
	private View popupDividerLine;
	private int popupWidth;
	private int popupHeight;
	private int[] anchorLocation;

	/**
	 * Index in visitList of the row whose delete request is pending; the type 2 success handler
	 * removes this index.
	 */
	private int clickedPosition;

	private View waitingHeaderView;
	private LinearLayout waitingItemLayout;
	private LinearLayout waitingNoResultLayout;
	private TextView patientTypeText;
	private View patientTypeLine;

	GestureDetector gestureDetector;
	boolean topScrolledToEnd;
	/**
	 * Single LayoutParams object, reused each time setTopListFullHeight switches the top list's
	 * height.
	 */
	LayoutParams listLayoutParams;

	/**
	 * Handles local "intent_action_socket_command" broadcasts; the "command" extra selects the
	 * action and "msg" is an optional toast text.
	 */
	private BroadcastReceiver socketCommandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("command");
			String msg = intent.getStringExtra("msg");

			Logger.i("msgfragment command:" + command + "   msg:" + msg);

			switch (command) {
			// The waiting list has changed, so the header strip is rebuilt from
			// application.waitingList.
			case "waitChanged":
				refreshWaitingView();
				break;
			case "statusSync":
				Logger.i("clinic statusChanged curClinicStatus=" + application.curClinicStatus);
				if (!TextUtils.isEmpty(msg))
					ToastUtil.showToastShort(getApplicationContext(), msg);
				if (statusRadioGroup != null) {
					// RadioGroup.check calls the checked-change listener synchronously when the
					// selection changes, so the flag must be set before it and cleared after it.
					statusSetByBroadcast = true;
					if ("busy".equals(application.curClinicStatus))
						statusRadioGroup.check(R.id.dialog_clinic_status_only);
					else
						statusRadioGroup.check(R.id.dialog_clinic_status_all);
					statusSetByBroadcast = false;
				} else {
					// The status dialog has never been built, so there is no radio group to
					// update; only the waiting strip is refreshed for the new status.
					refreshWaitingView();
				}
				break;
			default:
				break;
			}

		}
	};

	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A logout broadcast closes the screen with the exit animation.
			exitWithAnimation();
		}
	};

	private BroadcastReceiver labelChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing the list makes the filter toggle's size check true, so buildLabelFilter
			// rebuilds the label rows the next time the filter opens.
			if (labelCheckBoxes != null) {
				labelCheckBoxes.clear();
			}
		}
	};

	private BroadcastReceiver kickoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A kick-out broadcast closes the activity at once, with no animation.
			finish();
		}
	};

	/**
	 * Applies clinic actions sent for one patient, found by the "openid" extra; the "opt" extra
	 * picks close, change, accept, accept400 or visit, and every branch ends by updating the empty
	 * state of the top list.
	 */
	private BroadcastReceiver clinicOptionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String opt = intent.getStringExtra("opt");
			String openid = intent.getStringExtra("openid");
			if (!TextUtils.isEmpty(openid)) {
				ConversationItem removeItem = null;
				int i;
				// Closing a consultation removes it from the conversations and reloads the visit
				// list from page 1, but only if that list already holds rows.
				if ("close".equals(opt)) {
					synchronized (application.conversationList) {
						for (i = 0; i < application.conversationList.size(); i++) {
							if (openid.equals(application.conversationList.get(i).getOpenid())) {
								application.conversationList.remove(i);
								topAdapter.notifyDataSetChanged();
								if (visitList.size() > 0) {
									loadVisitList(true);
								}
								break;
							}
						}
					}
				} else if ("change".equals(opt)) {
					synchronized (application.conversationList) {
						for (i = 0; i < application.conversationList.size(); i++) {
							if (openid.equals(application.conversationList.get(i).getOpenid())) {
								application.conversationList.remove(i);
								break;
							}
						}
						topAdapter.notifyDataSetChanged();
						updateUnreadBroadcast();
					}
				} else if ("accept".equals(opt)) {
					// Both shared lists are locked, conversation list first, because the item
					// moves from the waiting list into the conversation list.
					synchronized (application.conversationList) {
						synchronized (application.waitingList) {

							for (i = 0; i < application.waitingList.size(); i++) {
								if (openid.equals(application.waitingList.get(i).getOpenid())) {
									removeItem = application.waitingList.remove(i);
									break;
								}
							}

							// The item goes to the head of the conversations only if the patient
							// was in the waiting list and is not already in a conversation; it is
							// stamped with the group id, user code and user type from the intent.
							boolean needAdd = true;
							for (i = 0; i < application.conversationList.size(); i++) {
								if (openid.equals(application.conversationList.get(i).getOpenid())) {
									needAdd = false;
									break;
								}
							}
							if (needAdd && removeItem != null) {
								removeItem.setGroupid(intent.getStringExtra("groupid"));
								removeItem.setUser_code(intent.getStringExtra("user_code"));
								removeItem.setUser_type(intent.getIntExtra("user_type", 0));
								application.conversationList.add(0, removeItem);
							}
							topAdapter.notifyDataSetChanged();
							refreshWaitingView();
						}
					}
				} else if ("accept400".equals(opt)) {
					if (!TextUtils.isEmpty(openid)) {
						synchronized (application.waitingList) {
							for (i = 0; i < application.waitingList.size(); i++) {
								if (openid.equals(application.waitingList.get(i).getOpenid())) {
									application.waitingList.remove(i);
									break;
								}
							}

							topAdapter.notifyDataSetChanged();
							refreshWaitingView();
						}
					}
				} else if ("visit".equals(opt)) {
					// A follow-up patient becomes a current conversation; if the patient is not in
					// visitList, the serialized "userinfo" extra is used as the new item.
					synchronized (application.conversationList) {
						for (i = 0; i < visitList.size(); i++) {
							if (openid.equals(visitList.get(i).getOpenid())) {
								removeItem = visitList.remove(i);
								bottomAdapter.notifyDataSetChanged();
								break;
							}
						}
						boolean needAdd = true;
						for (i = 0; i < application.conversationList.size(); i++) {
							if (openid.equals(application.conversationList.get(i).getOpenid())) {
								needAdd = false;
								break;
							}
						}
						if (needAdd) {
							if (removeItem != null) {
								application.conversationList.add(0, removeItem);
							} else {
								ConversationItem info = (ConversationItem) intent.getSerializableExtra("userinfo");
								application.conversationList.add(0, info);
							}
							topAdapter.notifyDataSetChanged();
						}
					}
				}

				// With no conversations, the list shrinks to wrap content so the no-result view
				// can show; otherwise the list fills the panel.
				if (application.conversationList.size() == 0) {
					topNoResult.setVisibility(View.VISIBLE);
					topAskText.setText("暂无接待患者");
					setTopListFullHeight(false);
				} else {
					topNoResult.setVisibility(View.GONE);
					setTopListFullHeight(true);
				}
			}
		}
	};

	@Override
	protected void initVariable() {
		// Doctor labels are reset each time the screen is created, so they must be reloaded before
		// the label filter can show them.
		application.doctorLabels = new ArrayList<NamedEntity>();
		visitList = new ArrayList<ConversationItem>();
		newPatientList = new ArrayList<ConversationItem>();
		dataCache = LocalCache.make(this);

		// Colour used to highlight the value part of the date label.
		highlightColor = getResources().getColor(R.color.color_blue_095f8e);

		if (application.conversationList == null) {
			application.conversationList = new ArrayList<ConversationItem>();
		}
		if (application.waitingList == null) {
			application.waitingList = new ArrayList<ConversationItem>();
		}
		topAdapter = new ClinicPatientAdapter(this, application.conversationList, application);
		bottomAdapter = new ClinicPatientAdapter(this, visitList, application);
	}

	/**
	 * 初始化Title中的控件
	 */
	@Override
	protected void setTitleViews() {
		// Sets the title text, the left icon, and shows the right status icon, whose image
		// initAfterLogin chooses later.
		titleText.setText("在线接诊");
		titleLeftIcon.setImageResource(R.drawable.ic_title_left_clinic);

		titleRightIcon.setVisibility(View.VISIBLE);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void setViews() {

		topListView = (ListView) findViewById(R.id.frag_clinic_top_listview);
		bottomListView = (WaderListView) findViewById(R.id.frag_clinic_bottom_listview);

		topLayout = (RelativeLayout) findViewById(R.id.frag_clinic_toplayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.frag_clinic_bottomlayout);

		bottomNoResult = (ScrollView) findViewById(R.id.frag_clinic_bottom_noresult);
		topNoResult = (ScrollView) findViewById(R.id.frag_clinic_top_noresult);

		topAskText = (TextView) findViewById(R.id.frag_clinic_top_ask_text);

		bottomDateText = (TextView) findViewById(R.id.frag_clinic_bottom_date);
		bottomLabelsLayout = (LinearLayout) findViewById(R.id.frag_clinic_bottom_labels);

		bottomLabelsScroll = (ScrollView) findViewById(R.id.frag_clinic_bottom_sclabels);
		bottomLabelsLine = findViewById(R.id.frag_clinic_bottom_sclabels_line);

		topAskText.setOnClickListener(this);
		bottomDateText.setOnClickListener(this);
		findViewById(R.id.frag_clinic_top_textview).setOnClickListener(this);
		findViewById(R.id.frag_clinic_bottom_textview).setOnClickListener(this);

		labelFilterToggle = (ToggleButton) findViewById(R.id.frag_clinic_bottom_label_filtrate);
		labelFilterToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Opening the filter rebuilds the label rows when none exist, or when more labels
				// are loaded than check boxes were built.
				if (isChecked) {
					bottomLabelsScroll.setVisibility(View.VISIBLE);
					bottomLabelsLine.setVisibility(View.VISIBLE);

					// 如果labelCheckBoxes数组为空或者数组长度小于本地两类标签长度，则重新创建该视图
					if (labelCheckBoxes == null || labelCheckBoxes.size() == 0
							|| application.doctorLabels.size() + application.systemLabels.size() > labelCheckBoxes.size()) {
						buildLabelFilter();
					}
				} else {
					bottomLabelsScroll.setVisibility(View.GONE);
					bottomLabelsLine.setVisibility(View.GONE);
				}
			}
		});

		bottomListView.initLoadingViews(R.layout.view_listview_loading_more_layout,
				R.id.view_listview_loading_progressbar, R.id.view_listview_loading_textview);
		// Tapping the footer retries or continues loading the next page of the visit list.
		bottomListView.setOnFooterClicklistener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadVisitList();
			}
		});

		bottomLabelsScroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the label scroller handle its own touches; they are not
				// passed to the gesture detector.
				return false;
			}
		});

		topLayout.setOnTouchListener(this);
		bottomLayout.setOnTouchListener(this);

		topListView.setOnTouchListener(this);
		bottomListView.setOnTouchListener(this);
		bottomNoResult.setOnTouchListener(this);
		topNoResult.setOnTouchListener(this);

		topListView.setOnItemClickListener(this);
		topListView.setOnItemLongClickListener(this);
		bottomListView.setOnItemClickListener(this);
		bottomListView.setOnItemLongClickListener(this);

		topListView.setOnScrollListener(this);
		bottomListView.setOnScrollListener(this);

		// refreshWaitingView inflates waitingHeaderView on first call, so it must run before
		// addHeaderView. With the header at position 0, conversation index = list position - 1.
		refreshWaitingView();
		topListView.addHeaderView(waitingHeaderView);
		topListView.setAdapter(topAdapter);
		bottomListView.setAdapter(bottomAdapter);

		// The label has a five-character prefix followed by the value, so highlighting runs from
		// index 5 to the end. loadVisitList reads the value back with substring(5); for example
		// "全部" maps to the date "0", meaning all dates.
		bottomDateText.setText(TextUtil.getString("当前日期：全部", 5, "当前日期：全部".length(), highlightColor));
	}

	/**
	 * Makes the top list fill its panel when it has rows, and wrap content when empty so the
	 * no-result view below it stays visible.
	 */
	private void setTopListFullHeight(boolean fullHeight) {
		if (listLayoutParams == null) {
			listLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		if (fullHeight) {
			listLayoutParams.height = LayoutParams.MATCH_PARENT;
		} else {
			listLayoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		topListView.setLayoutParams(listLayoutParams);
	}

	/**
	 * 根据接诊状态初始化标题图标和接诊列表
	 */
	private void initAfterLogin() {
		// Sets the title icon and the top list's empty state from the current clinic status and
		// conversation count, then builds the waiting strip.
		Logger.e("loginedInit");
		if ("busy".equals(application.curClinicStatus)) {
			titleRightIcon.setImageResource(R.drawable.ic_title_clinic_status_pay);
		} else {
			titleRightIcon.setImageResource(R.drawable.ic_title_clinic_status_all);
		}

		if (application.conversationList.size() == 0) {
			topNoResult.setVisibility(View.VISIBLE);
			topAskText.setText("暂无接待患者");
			setTopListFullHeight(false);
		} else {
			topNoResult.setVisibility(View.GONE);
			setTopListFullHeight(true);
		}
		refreshWaitingView();
	}

	/**
	 * 更新最近联系人，从所有会话列表中选出当前正在聊天的置顶
	 * Attachment数据如果不空，则根据type判断是否从列表中删除
	 * 
	 * @param contacts
	 */
	private void handleRecentContacts(List<RecentContact> contacts) {
		List<ConversationItem> conversations = new ArrayList<>();
		boolean remove;
		int index;
		synchronized (application.conversationList) {
			for (RecentContact recentContact : contacts) {
				String contactId = recentContact.getContactId();
				if (TextUtils.isEmpty(contactId) || contactId.startsWith("ext"))
					continue;

				// The cache is created again if it is missing, because this method is driven by
				// the IM observer, not by the activity lifecycle.
				if (dataCache == null) {
					dataCache = LocalCache.make(this);
				}

				remove = false;
				index = -1;

				if (contactId.equals("doctor_notify"))
					continue;
				if (recentContact.getAttachment() != null) {
					// A team notification that adds this doctor marks the team conversation for
					// removal, matched by group id; a custom message whose attachment is an "end"
					// operation marks the P2P conversation for removal, matched by openid.
					if (recentContact.getMsgType() == MsgTypeEnum.notification) {
						if (isSelfAddedNotification(recentContact)) {
							remove = true;
							for (int i = 0; i < application.conversationList.size(); i++) {
								if (contactId.equals(application.conversationList.get(i).getGroupid())) {
									index = i;
									break;
								}
							}
						}
					} else if (recentContact.getMsgType() == MsgTypeEnum.custom
							&& isEndMessage(recentContact.getAttachment().toJson(false))) {
						remove = true;
						for (int i = 0; i < application.conversationList.size(); i++) {
							if (contactId.equals(application.conversationList.get(i).getOpenid())) {
								index = i;
								break;
							}
						}
					}
				}

				// When removal is marked, the cached data is cleared even if no conversation
				// matched (index stays -1), and the rest of the handling for this contact is
				// skipped.
				if (remove) {
					dataCache.setStringData("_data" + contactId, null);
					if (index >= 0) {
						application.conversationList.remove(index);
						if (application.conversationList.size() == 0) {
							topNoResult.setVisibility(View.VISIBLE);
							topAskText.setText("暂无接待患者");
							setTopListFullHeight(false);
						} else {
							topNoResult.setVisibility(View.GONE);
							setTopListFullHeight(true);
						}
					}
					topAdapter.notifyDataSetChanged();
					continue;
				}
				// Refresh only contacts with unread messages, the chat currently open, or any
				// contact while the screen is in front.
				if (recentContact.getUnreadCount() > 0 || contactId.equals(ImChatActivity.currentChatAccount)
						|| isResumed) {
					int originalSize = application.conversationList.size();
					for (int i = 0; i < application.conversationList.size(); i++) {
						ConversationItem item = application.conversationList.get(i);
						if (contactId.equals(item.getOpenid()) || contactId.equals(item.getGroupid())) {
							item.setTime(recentContact.getTime());
							item.setBody(recentContact.getContent());
							item.setNo_read(recentContact.getUnreadCount());
							conversations.add(item);
							// The matched item is taken out of the shared list and collected, so
							// it can be put back at the head and sorted.
							application.conversationList.remove(i--);
							break;
						}
					}

					// If the size did not change, no existing conversation matched. A new item
					// keyed by openid for P2P sessions, or by group id otherwise, is created and
					// queued for a profile fetch.
					if (application.conversationList.size() == originalSize) {
						ConversationItem newItem = new ConversationItem();
						if (recentContact.getSessionType() == SessionTypeEnum.P2P)
							newItem.setOpenid(contactId);
						else
							newItem.setGroupid(contactId);
						newItem.setTime(recentContact.getTime());
						newItem.setBody(recentContact.getContent());
						newItem.setNo_read(recentContact.getUnreadCount());
						conversations.add(newItem);
						newPatientList.add(newItem);
					}
				}
			}

			if (conversations.size() > 0) {
				// Collected items are put at the front first; the bubble sort below then orders
				// the whole list by time, newest first, so times 5, 9, 7 become 9, 7, 5.
				application.conversationList.addAll(0, conversations);

				for (int i = 0; i < application.conversationList.size() - 1; i++) {
					for (int j = 0; j < application.conversationList.size() - 1 - i; j++) {
						if (application.conversationList.get(j).getTime() < application.conversationList.get(j + 1).getTime()) {
							ConversationItem temp = application.conversationList.get(j);
							application.conversationList.set(j, application.conversationList.get(j + 1));
							application.conversationList.set(j + 1, temp);
						}
					}
				}
			}

			// Starts the profile-fetch chain when any patient is queued.
			if (newPatientList != null && newPatientList.size() > 0) {
				handler.sendEmptyMessage(3);
			}
			if (application.conversationList.size() == 0) {
				topNoResult.setVisibility(View.VISIBLE);
				topAskText.setText("暂无接待患者");
				setTopListFullHeight(false);
			} else {
				topNoResult.setVisibility(View.GONE);
				setTopListFullHeight(true);
			}
		}
	}

	/**
	 * Checks a member-change notification. Type value 0 pulls up to 10 older messages for that
	 * session, starting from now, and returns false. Type value 1 returns true only if the targets
	 * include "doc" followed by the doctor's kuaiwen account. Any failure, including a failed
	 * cast, returns false.
	 */
	private boolean isSelfAddedNotification(RecentContact recentContact) {
		try {
			MemberChangeAttachment memberAttachment = (MemberChangeAttachment) recentContact.getAttachment();
			ArrayList<String> targetAccounts = memberAttachment.getTargets();
			NotificationType type = memberAttachment.getType();
			if (type.getValue() == 0) {
				IMMessage emptyMessage = MessageBuilder.createEmptyMessage(recentContact.getContactId(),
						recentContact.getSessionType(), System.currentTimeMillis());
				NIMClient.getService(MsgService.class).pullMessageHistoryEx(emptyMessage, 0, 10,
						QueryDirectionEnum.QUERY_OLD, true);
			} else if (type.getValue() == 1) {
				if (targetAccounts != null) {
					for (int i = 0; i < targetAccounts.size(); i++) {
						String account = targetAccounts.get(i);
						if (("doc" + application.userInfo.kuaiwen).equals(account)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns true only for JSON shaped like {"type":0,"data":{"op":"{\"key\":\"end\"}"}}. The op
	 * field is itself a JSON string and is parsed a second time; any parse error returns false.
	 */
	private boolean isEndMessage(String msg) {
		try {
			JSONObject msgObject = new JSONObject(msg);
			int type = msgObject.optInt("type");
			if (type == 0) {
				JSONObject dataObject = msgObject.optJSONObject("data");
				if (dataObject != null) {
					String op = dataObject.optString("op");
					if (op != null) {
						JSONObject object = new JSONObject(op);
						String key = object.optString("key");
						if ("end".equals(key))
							return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 显示上面列表
	 */
	private void showTopPanel() {
		// topVisible stops a second run; the top panel slides down into place while the bottom
		// panel slides out downward.
		if (!topVisible) {
			topVisible = true;

			topLayout.startAnimation(AnimationHelper.getInAnim(-topLayout.getHeight(), 0, topLayout));
			bottomLayout.startAnimation(AnimationHelper.getOutAnim(0, bottomLayout.getHeight(), bottomLayout));

		}
	}

	/**
	 * 显示下面列表
	 */
	private void showBottomPanel() {
		// Slides the bottom panel up in and the top panel up out.
		if (topVisible) {
			topVisible = false;
			bottomLayout.startAnimation(AnimationHelper.getInAnim(bottomLayout.getHeight(), 0, bottomLayout));
			topLayout.startAnimation(AnimationHelper.getOutAnim(0, -topLayout.getHeight(), topLayout));
			// After the 600 ms animation, handler message 2 loads the first visit page, but only
			// if the list is still empty.
			handler.sendEmptyMessageDelayed(2, 600);
		}
	}

	/**
	 * Queues every conversation that has no openid (only a group id) for a profile fetch, skipping
	 * items already queued. It sends message 3 even when the queue is empty, in which case the
	 * handler does nothing.
	 */
	private void queueEmptyPatients() {
		for (ConversationItem conversationItem : application.conversationList) {
			if (TextUtils.isEmpty(conversationItem.getOpenid())) {
				if (!newPatientList.contains(conversationItem))
					newPatientList.add(conversationItem);
			}
		}
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setViews looks up its views, and the views must exist
		// before any receiver or IM observer can update them.
		setContentLayout(R.layout.act_clinic_list_layout);

		setViews();

		gestureDetector = new GestureDetector(this);

		LocalBroadcastManager.getInstance(this).registerReceiver(socketCommandReceiver,
				new IntentFilter("intent_action_socket_command"));
		registerReceiver(logoutReceiver, new IntentFilter("intent_action_exception_to_logout"));
		registerReceiver(kickoutReceiver, new IntentFilter("intent_action_Kickout"));
		registerReceiver(labelChangedReceiver, new IntentFilter("intent_action_custom_label_changed"));
		registerReceiver(clinicOptionReceiver, new IntentFilter("intent_action_clinic_option_user"));
		// The second argument true registers the observer; onDestroy passes false to remove it.
		NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);

		application.isClinicPageShowing = true;
		// Without a "firstLogin" extra this defaults to true, so the local recent-contact query
		// runs and then starts the accept-list request.
		if (getIntent().getBooleanExtra("firstLogin", true)) {
			loadRecentContacts();
		}
		Logger.e("clinic List app.curClinicStatus = " + application.curClinicStatus);
		// Only the online and busy statuses keep the screen open; any other status shows a toast
		// and finishes.
		if ("online".equals(application.curClinicStatus) || "busy".equals(application.curClinicStatus)) {
			initAfterLogin();
		} else {
			ToastUtil.showToastShort(this, "请重新开启诊所");
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the screen as in front and clears posted notifications, then queues group-only
		// conversations for profile lookup.
		isResumed = true;
		new NotificationBuilder(this).clearAll();
		queueEmptyPatients();
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		// Tells the IM service that no chat is open, so messages arriving while the screen is in
		// the background are not treated as being read in a chat.
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
				SessionTypeEnum.None);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver is removed in its own try block, so one failure does not leave the others
		// registered.
		application.isClinicPageShowing = false;
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(socketCommandReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(kickoutReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(logoutReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(labelChangedReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(clinicOptionReceiver);
		} catch (Exception e) {
		}
		NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
	}

	@Override
	protected void exitWithAnimation() {
		super.exitWithAnimation();
	}

	/**
	 * 点击事件处理方法
	 * 
	 */
	@Override
	protected void handleTitleClick(int id) {
		// Dispatches clicks by view id. The retry text only starts a new accept-list request while
		// it shows the error prompt set by showErrorMessage or showNetworkToast.
		switch (id) {
		case R.id.title_iv_left:
			exitWithAnimation();
			break;
		case R.id.frag_clinic_top_textview:
			showBottomPanel();
			break;
		case R.id.frag_clinic_top_ask_text:
			if (topAskText.getText().toString().trim().contains("点击重新加载")) {
				loadAcceptList();
			}
			break;
		case R.id.frag_clinic_bottom_textview:
			showTopPanel();
			break;
		case R.id.frag_clinic_bottom_date:
			showDatePicker();
			break;
		case R.id.title_iv_right:
			showStatusDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view.getId() == R.id.frag_clinic_top_listview) {
			topScrolledToLast = ((firstVisibleItem + visibleItemCount) >= totalItemCount);
			if (firstVisibleItem == 0)
				topScrolledToEnd = visibleItemCount < totalItemCount;
			else
				topScrolledToEnd = true;
		} else {
			bottomScrolledToTop = (firstVisibleItem == 0);
			bottomScrolledToEnd = (firstVisibleItem + visibleItemCount) >= totalItemCount;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// When the bottom list stops scrolling at its end, the next page loads, unless the list is
		// empty, no more pages exist, or a visit-list request (type 4) is already in flight.
		if (absListView.getId() == R.id.frag_clinic_bottom_listview) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (bottomScrolledToEnd && bottomListCount > 0 && !bottomNoMore && !requestFlags[0]) {
					bottomListView.showFooterView(1);
					reloadVisitList();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.frag_clinic_top_listview) {
			// Position 0 is the waiting-strip header, so position - 1 indexes the conversation
			// list. The unread count is zeroed before the tab badge is recounted.
			if (position > 0) {
				ActivityNavigator.toImChatActivity(this, application.conversationList.get(position - 1));
				application.conversationList.get(position - 1).setNo_read(0);
				topAdapter.notifyDataSetChanged();
				updateUnreadBroadcast();
				Analytics.onListViewItemEvent(this, "接诊区", position);
			}
		} else {
			// The bottom list also subtracts one from the position to get the visitList index, and
			// opens the history view instead of the chat.
			ActivityNavigator.toChatHistoryActivity(this, visitList.get(position - 1), true, true);
			Analytics.onListViewItemEvent(this, "回访区", position - 1);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long presses on position 0 are ignored. Returning true consumes the long press, so no
		// item click fires after it.
		if (position != 0) {
			showLabelPopup(view, position - 1, parent.getId() == R.id.frag_clinic_bottom_listview);

			Analytics.onListViewItemEvent(this, "listview长按事件" + (parent.getId() == R.id.frag_clinic_bottom_listview), position - 1);
		}
		return true;
	}

	/**
	 * 筛选条件的日期选择
	 */
	private void showDatePicker() {
		// Builds the dialog once; later calls only show it again. The "all" button and the confirm
		// button each reload from page 0, but only when the label text actually changes.
		if (dateDialog == null) {
			LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_datepick_layout, null);
			datePicker = (DatePicker) dialogLayout.findViewById(R.id.datepicker);
			dateDialog = new AlertDialog.Builder(this).setTitle("请选择日期").setView(dialogLayout)
					.setNegativeButton("全部", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!"当前日期：全部".equals(bottomDateText.getText().toString())) {
								bottomDateText.setText(
										TextUtil.getString("当前日期：全部", 5, "当前日期：全部".length(), highlightColor));
								pageNumber = 0;
								reloadVisitList();
							}
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Builds the label from the zero-padded parts, so confirming the same
							// date twice does not reload.
							String currentDate = "当前日期：" + selectedYear + "-" + selectedMonth + "-" + selectedDay;
							if (!currentDate.equals(bottomDateText.getText().toString())) {
								bottomDateText
										.setText(TextUtil.getString(currentDate, 5, currentDate.length(), highlightColor));
								pageNumber = 0;
								reloadVisitList();
							}
						}
					}).show();

			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based; March is 2, which the listener turns into "03". Days
			// below 10 also get a leading zero.
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							selectedYear = year + "";
							selectedMonth = monthOfYear + 1 + "";
							if (monthOfYear + 1 < 10)
								selectedMonth = "0" + selectedMonth;
							selectedDay = dayOfMonth + "";
							if (dayOfMonth < 10)
								selectedDay = "0" + selectedDay;
						}
					});

			// Pre-fills the selection with today, so confirming without touching the picker
			// filters by today's date.
			selectedYear = calendar.get(Calendar.YEAR) + "";
			selectedMonth = calendar.get(Calendar.MONTH) + 1 + "";
			if (calendar.get(Calendar.MONTH) + 1 < 10)
				selectedMonth = "0" + selectedMonth;
			selectedDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
			if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
				selectedDay = "0" + selectedDay;
		} else {
			dateDialog.show();
		}
	}

	@SuppressLint("InflateParams")
	private void showStatusDialog() {
		// Builds the status dialog once, places it at the top right, and checks the radio button
		// that matches the current status.
		if (!isFinishing()) {
			if (statusDialog == null) {
				statusDialog = new Dialog(this, R.style.DialogStyleNoFullBGNoChange);
				View view = inflater.inflate(R.layout.dialog_clinic_change_status, null);
				statusRadioGroup = (RadioGroup) view.findViewById(R.id.dialog_clinic_change_status);
				if ("busy".equals(application.curClinicStatus))
					statusRadioGroup.check(R.id.dialog_clinic_status_only);
				else
					statusRadioGroup.check(R.id.dialog_clinic_status_all);
				statusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each choice closes the dialog, sets the title icon, and stores "online",
						// "busy" or "offline" in application.curClinicStatus.
						statusDialog.dismiss();
						if (checkedId == R.id.dialog_clinic_status_all) {
							titleRightIcon.setImageResource(R.drawable.ic_title_clinic_status_all);
							application.curClinicStatus = "online";
						} else if (checkedId == R.id.dialog_clinic_status_only) {
							titleRightIcon.setImageResource(R.drawable.ic_title_clinic_status_pay);
							application.curClinicStatus = "busy";
						} else if (checkedId == R.id.dialog_clinic_status_out) {
							titleRightIcon.setImageResource(R.drawable.ic_title_clinic_status_out);
							application.curClinicStatus = "offline";
						}

						// A change made by the user is broadcast as the "statusChanged" command;
						// choosing offline leaves the screen at once, without refreshing the
						// waiting strip.
						if (!statusSetByBroadcast) {
							Intent intent = new Intent("intent_action_socket_command");
							intent.putExtra("command", "statusChanged");
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
							if (application.curClinicStatus.equals("offline")) {
								exitWithAnimation();
								return;
							}
						}
						refreshWaitingView();
						statusSetByBroadcast = false;
					}
				});
				statusDialog.setContentView(view);
				statusDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.RIGHT;
			}
			statusDialog.show();
		}
	}

	/**
	 * 弹出长按的标签/删除菜单
	 * 
	 * @param view
	 * @param position
	 * @param isBottomList
	 */
	@SuppressLint("InflateParams")
	private void showLabelPopup(View view, int position, boolean isBottomList) {
		if (labelPopup == null) {
			popupContentView = inflater.inflate(R.layout.dialog_clinic_message_label_delete, null);
			popupLabelView = (TextView) popupContentView.findViewById(R.id.dialog_clinic_message_label);
			popupDeleteView = (TextView) popupContentView.findViewById(R.id.dialog_clinic_message_delete);
			popupDividerLine = popupContentView.findViewById(R.id.dialog_clinic_message_line);

			popupDeleteView.setOnClickListener(popupClickListener);
			popupLabelView.setOnClickListener(popupClickListener);
			labelPopup = new PopupWindow(popupContentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			labelPopup.setTouchInterceptor(new OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			labelPopup.setBackgroundDrawable(new ColorDrawable(0));
		}

		if (isBottomList) {
			popupDeleteView.setTag(position);
			popupLabelView.setTag(position);
			popupDeleteView.setVisibility(View.VISIBLE);
			popupDividerLine.setVisibility(View.VISIBLE);
		} else {
			popupLabelView.setTag(position);
			popupDividerLine.setVisibility(View.GONE);
			popupDeleteView.setVisibility(View.GONE);
		}

		// measure(0, 0) measures with unspecified size, so the popup's wrap-content size is known
		// before it is placed.
		popupContentView.measure(0, 0);
		popupWidth = popupContentView.getMeasuredWidth();
		popupHeight = popupContentView.getMeasuredHeight();
		anchorLocation = new int[2];
		view.getLocationOnScreen(anchorLocation);

		// The popup is centred horizontally and its bottom edge sits at the middle of the pressed
		// row; for example, screen width 1080 and popup width 400 give x = 340.
		labelPopup.showAtLocation(view, Gravity.NO_GRAVITY, (ScreenInfo.getInstance(this).screenWidth - popupWidth) / 2,
				anchorLocation[1] - popupHeight + view.getHeight() / 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 20 is the label editor, which returns an openid and the new tags. Only the list
		// of the visible panel is searched, and only the first matching item is updated.
		if (resultCode == RESULT_OK && requestCode == 20) {
			String openid = data.getStringExtra("openid");
			String tags = data.getStringExtra("tags");
			if (topVisible) {
				for (ConversationItem item : application.conversationList) {
					if (openid.equals(item.getOpenid())) {
						item.setTags(tags);
						return;
					}
				}
				return;
			}
			for (ConversationItem item : visitList) {
				if (openid.equals(item.getOpenid())) {
					item.setTags(tags);
					return;
				}
			}
		}
	}

	private OnClickListener popupClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed first, and its tag gives the list index. On the top panel any
			// tapped item opens the label editor for that conversation; on the bottom panel the
			// view id decides between label and delete.
			labelPopup.dismiss();
			int position = (Integer) v.getTag();

			if (topVisible) {
				Intent intent = new Intent(ClinicActivity.this, LabelActivity.class);
				intent.putExtra("openid", application.conversationList.get(position).getOpenid());
				intent.putExtra("tags", application.conversationList.get(position).getTags());
				startActivityForResult(intent, 20);
			} else {
				if (v.getId() == R.id.dialog_clinic_message_label) {
					Intent intent = new Intent(ClinicActivity.this, LabelActivity.class);
					intent.putExtra("openid", visitList.get(position).getOpenid());
					intent.putExtra("tags", visitList.get(position).getTags());
					startActivityForResult(intent, 20);
				} else {
					// 删除
					deletePatient(position);
				}
			}
		}
	};

	/**
	 * Handler created on the main thread, so its messages run on the UI thread. Message 2 loads
	 * the visit list once. Message 3 takes one queued patient and fetches its profile unless a
	 * type 6 request is marked in flight.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (visitList.size() == 0) {
					reloadVisitList();
				}
			} else if (msg.what == 3) {
				Logger.i("newPatientList.size() = " + newPatientList.size());
				// Every type 6 response, success or failure, posts message 3 again, so the queue
				// is worked through one request at a time.
				if (newPatientList.size() > 0) {
					if (!requestFlags[6]) {
						loadUserInfo(newPatientList.remove(0));
					}
				}
				Logger.i("newPatientList.size()1 = " + newPatientList.size());
			}
		}
	};

	/**
	 * 标签列表请求的回调
	 */
	private ResultCallback loadCallback = new ResultCallback() {

		@Override
		public void onSuccess(String data, int type) {
			requestFlags[type] = false;

			if (type == 1 || type == 5) {
				showDataView(type, data);
			} else {
				ClinicActivity.this.onSuccess(data, type);
			}
		}

		@Override
		public void handleNetErr(Call call, Response response, Exception exception, int type) {
			requestFlags[type] = false;
		}

		@Override
		public void onCacheSuccess(String arg0, Call arg1, int arg2) {
		}

		@Override
		public void onCacheError(Call arg0, Exception arg1, int arg2) {

		}
		@Override
		public void onBefore(BaseRequest arg0, int arg1) {

		}

		@Override
		public void onAfter(String arg0, Exception arg1, int arg2) {

		}

		@Override
		public boolean disableListener() {
			return false;
		}

		@Override
		public void upProgress(long arg0, long arg1, float arg2, long arg3, int arg4) {

		}
	};

	private OnClickListener patientClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rows of the waiting strip are tagged with their patient. Blank placeholder rows
			// carry a null tag, so clicks on them are ignored.
			Object tagObj = v.getTag();
			if (tagObj != null) {
				ConversationItem conversationItem = (ConversationItem) tagObj;
				ActivityNavigator.toChatHistoryActivity(ClinicActivity.this, conversationItem, false, false);
				Analytics.onEvent(ClinicActivity.this, "待诊区", conversationItem.getNickname(), 0, "Textview");
			}
		}
	};

	/**
	 * 一行支持最多4个标签
	 */
	int[] labelRowItemIds = new int[] { R.id.view_clinic_label_row_item1, R.id.view_clinic_label_row_item2,
			R.id.view_clinic_label_row_item3, R.id.view_clinic_label_row_item4 };

	private OnClickListener labelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each check box is tagged with its combined label index. Tapping the current label
			// does nothing; otherwise only the tapped box stays checked, the filter closes, and
			// the list reloads from page 0.
			int index = (Integer) v.getTag();
			if (selectedLabelIndex != index) {
				selectedLabelIndex = index;
				int size = labelCheckBoxes.size();
				for (int i = 0; i < size; i++) {
					if (i == index)
						labelCheckBoxes.get(i).setChecked(true);
					else
						labelCheckBoxes.get(i).setChecked(false);
				}

				pageNumber = 0;
				labelFilterToggle.setChecked(false);

				reloadVisitList();
			}
		}
	};

	private void deletePatient(int position) {
		// The delete request is type 2. clickedPosition records which visitList row the success
		// handler must remove.
		if (!application.isLoggedIn) {
			Logger.i("msgfragment sendrequestformsgpool 未登录");
		} else {
			if (requestFlags[2]) {
				return;
			}

			requestFlags[2] = true;

			if (hintLayout != null)
				hintLayout.setVisibility(View.GONE);

			clickedPosition = position;
			com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);
			params.put("openid", visitList.get(position).getOpenid());

			HttpClient.post("https://api.clinic.example/im/soft/user_del", params, 2, this);
		}
	}

	private void loadAcceptList() {
		// Requests the current consultations as type 3 and shows the loading view; the response
		// replaces application.conversationList.
		if (!application.isLoggedIn) {
			Logger.i("msgfragment sendrequestformsgpool 未登录");
		} else {
			if (requestFlags[3]) {
				return;
			}

			requestFlags[3] = true;
			showLoading();

			if (hintLayout != null)
				hintLayout.setVisibility(View.GONE);

			com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);

			HttpClient.post("https://api.clinic.example/im/soft/accept_list", params, 3, this);
		}
	}

	private void reloadVisitList() {
		loadVisitList(false);
	}

	private void loadVisitList(boolean isFresh) {
		// Requests one visit-list page as type 4. When isFresh is true it restarts from page 1;
		// otherwise it asks for the next page. It shows the loading view only on a first,
		// non-fresh load.
		if (!application.isLoggedIn) {
			Logger.i("msgfragment sendrequestformsgpool 未登录");
			return;
		}

		if (requestFlags[4]) {
			return;
		}
		requestFlags[4] = true;

		if (isFresh) {
			pageNumber = 0;
		} else if (pageNumber == 0)
			// 第一次加载时，显示返回中的提示
			showLoading();

		if (hintLayout != null)
			hintLayout.setVisibility(View.GONE);

		com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
		params.put("sid", application.userInfo.kuaiwen_sid);

		// Drops the five-character label prefix to recover the date value; the "all" value is sent
		// as "0".
		String date = bottomDateText.getText().toString().substring(5);
		if ("全部".equals(date))
			params.put("date", "0");
		else
			params.put("date", date);
		// 筛选器选中的标签
		String tag_id = "0";
		// Decodes the combined index. Index 0 sends tag "0" (no filter). With 5 system labels
		// (including the "all" entry), index 3 is systemLabels[3] and index 6 is doctorLabels[1].
		if (selectedLabelIndex > 0) {
			if (selectedLabelIndex < application.systemLabels.size())
				tag_id = application.systemLabels.get(selectedLabelIndex).getId();
			else
				tag_id = application.doctorLabels.get(selectedLabelIndex - application.systemLabels.size()).getId();
		}
		params.put("tag_id", tag_id);
		// A restart from page 0 allows paging again. The pre-increment means pageNumber 0 sends
		// page 1 and leaves pageNumber at 1, which the response handler reads as "first page".
		if (pageNumber == 0)
			bottomNoMore = false;
		params.put("page", ++pageNumber + "");
		params.put("count", pageSize + "");

		HttpClient.post("https://api.clinic.example/im/soft/visit_list", params, 4, this);
	}

	private void loadLabelList() {
		if (!application.isLoggedIn) {
			Logger.i("msgfragment sendrequestformsgpool 未登录");
			return;
		} else {
			// Skipped while a label request is in flight or when system labels are already loaded.
			// Otherwise both label lists are replaced with empty lists before the type 5 request
			// goes out through loadCallback.
			if (requestFlags[5] || application.systemLabels != null && application.systemLabels.size() > 0)
				return;

			requestFlags[5] = true;
			application.systemLabels = new ArrayList<NamedEntity>();
			application.doctorLabels = new ArrayList<NamedEntity>();
			if (hintLayout != null)
				hintLayout.setVisibility(View.GONE);

			com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);

			HttpClient.post("https://api.clinic.example/im/soft/tag_list", params, 5, loadCallback);
		}
	}

	private void loadUserInfo(ConversationItem conversationItem) {
		// Profile lookup is type 6; it is keyed by openid when there is one, otherwise by group
		// id.
		if (!application.isLoggedIn) {
			Logger.i("msgfragment sendrequestformsgpool 未登录");
			return;
		} else {
			if (requestFlags[6])
				return;
			requestFlags[6] = true;
			if (hintLayout != null)
				hintLayout.setVisibility(View.GONE);

			com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid);
			if (!TextUtils.isEmpty(conversationItem.getOpenid()))
				params.put("openid", conversationItem.getOpenid());
			else
				params.put("groupid", conversationItem.getGroupid());
			HttpClient.post("https://api.clinic.example/im/soft/user_info", params, 6, ClinicActivity.this);
		}
	}

	@Override
	protected void showDataView(int type, String response) {
		super.showDataView(type, response);
		Logger.i("http", "jsondata = " + response);
		// Removes the deleted row using the index saved when the request was sent.
		if (type == 2) {
			ToastUtil.showToastShort(ClinicActivity.this, "删除患者信息成功");
			visitList.remove(clickedPosition);
			bottomAdapter.notifyDataSetChanged();
		} else if (type == 3) {
			synchronized (application.conversationList) {
				try {
					// The conversation list is cleared and rebuilt from the response while locked,
					// sorted newest first with the same bubble sort used for recent contacts.
					application.conversationList.clear();
					JSONObject jsonObject = new JSONObject(response);

					JSONArray jsonArray = jsonObject.optJSONArray("list");
					int length = 0;
					if (jsonArray != null)
						length = jsonArray.length();
					if (length > 0) {
						List<ConversationItem> tempArray = new ArrayList<ConversationItem>();
						for (int i = 0; i < length; i++) {
							ConversationItem conversationItem = com.alibaba.fastjson.JSONObject
									.parseObject(jsonArray.getString(i), ConversationItem.class);
							tempArray.add(conversationItem);
						}
						for (int i = 0; i < tempArray.size() - 1; i++) {
							for (int j = 0; j < tempArray.size() - 1 - i; j++) {
								if (tempArray.get(j).getTime() < tempArray.get(j + 1).getTime()) {
									ConversationItem temp = tempArray.get(j);
									tempArray.set(j, tempArray.get(j + 1));
									tempArray.set(j + 1, temp);
								}
							}
						}
						application.conversationList.addAll(tempArray);

						Logger.i("nativeDataList is null " + (recentContacts == null));
						// Unread counts are taken from the local recent contacts: team sessions
						// match by group id and P2P sessions by openid. Items with no nickname are
						// always queued for a profile fetch; named items are queued only when no
						// local session matches and they have unread messages.
						if (recentContacts != null) {
							Logger.i("nativeDataList size = " + recentContacts.size());

							// 用本地会话的未读数更新，本地没有对应会话的需要补充信息
							boolean sameOpenid;
							for (int i = 0; i < application.conversationList.size(); i++) {
								ConversationItem info = application.conversationList.get(i);
								Logger.e("info openid = " + info.getOpenid());
								sameOpenid = false;
								for (int j = 0; j < recentContacts.size(); j++) {
									RecentContact localConversation = recentContacts.get(j);
									Logger.i("本地数据轮询id：" + localConversation.getContactId() + "  未读new："
											+ localConversation.getUnreadCount());
									if (localConversation.getSessionType() == SessionTypeEnum.Team
											&& localConversation.getContactId().equals(info.getGroupid()) || 
											localConversation.getSessionType() == SessionTypeEnum.P2P
											&& localConversation.getContactId().equals(info.getOpenid())) {
										sameOpenid = true;
										Logger.e("same Info new " + info.getNo_read() + "  本地new "
												+ recentContacts.get(j).getUnreadCount());

										info.setNo_read(recentContacts.get(j).getUnreadCount());
										break;
									}
								}
								Logger.i("same openid = " + sameOpenid);
								Logger.e("info.getNickname() = " + info.getNickname());
								if (!TextUtils.isEmpty(info.getNickname())) {
									if (!sameOpenid && info.getNo_read() > 0) {
										newPatientList.add(info);
									}
								} else {
									newPatientList.add(info);
								}
							}
						}
					}

					if (newPatientList.size() > 0) {
						handler.sendEmptyMessage(3);
					}

					// After the rebuild, the adapter, the tab badge and the empty state are
					// refreshed.
					topAdapter.notifyDataSetChanged();
					updateUnreadBroadcast();
					if (application.conversationList.size() == 0) {
						topNoResult.setVisibility(View.VISIBLE);
						topAskText.setText("暂无接待患者");
						setTopListFullHeight(false);
					} else {
						topNoResult.setVisibility(View.GONE);
						setTopListFullHeight(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (type == 4) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				JSONArray jsonArray = jsonObject.optJSONArray("list");
				int length = 0;
				if (jsonArray != null)
					length = jsonArray.length();

				// An empty page marks the list as complete and hides the footer, so scrolling
				// stops requesting more.
				if (length == 0) {
					bottomNoMore = true;
					bottomListView.hideFooter();
				}

				// pageNumber is 1 only for the first page, so old rows are cleared before the new
				// ones are appended.
				if (pageNumber == 1)
					visitList.clear();

				if (length > 0) {
					for (int i = 0; i < length; i++) {
						ConversationItem subject = com.alibaba.fastjson.JSONObject
								.parseObject(jsonArray.getString(i), ConversationItem.class);
						visitList.add(subject);
					}
				}
				// The empty view and the list are switched on the total row count, not on the size
				// of the last page.
				bottomListCount = visitList.size();
				bottomAdapter.notifyDataSetChanged();

				if (bottomListCount > 0) {
					bottomNoResult.setVisibility(View.GONE);
					bottomListView.setVisibility(View.VISIBLE);
				} else {
					bottomNoResult.setVisibility(View.VISIBLE);
					bottomListView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == 5) {
			// Labels are parsed while locked on the application object. The raw sys_tag text is
			// cached under "sys_labels" for loadLabelsFromCache, and an "all" entry with id "0" is
			// placed first so that index 0 means no filter.
			synchronized (application) {
				try {
					application.systemLabels.clear();
					application.doctorLabels.clear();
					JSONObject jsonObject = new JSONObject(response);
					String labels = jsonObject.optString("sys_tag");
					if (!TextUtils.isEmpty(labels)) {
						dataHelper.setStringData("sys_labels", labels);
						JSONArray systemLables = jsonObject.optJSONArray("sys_tag");
						if (systemLables != null) {
							NamedEntity allEntity = new NamedEntity();
							allEntity.setId("0");
							allEntity.setName("全部");
							application.systemLabels.add(allEntity);
							for (int i = 0; i < systemLables.length(); i++) {
								JSONObject object = systemLables.getJSONObject(i);
								NamedEntity entity = new NamedEntity();
								entity.setId(object.optString("id"));
								entity.setName(object.optString("tag"));
								application.systemLabels.add(entity);
							}
						}
					}

					// Doctor labels follow in their own list; their indexes are offset by the
					// system-label count wherever a combined index is used.
					JSONArray doctorLables = jsonObject.optJSONArray("doc_tag");
					if (doctorLables != null) {
						for (int i = 0; i < doctorLables.length(); i++) {
							JSONObject object = doctorLables.getJSONObject(i);
							NamedEntity entity = new NamedEntity();
							entity.setId(object.optString("id"));
							entity.setName(object.optString("tag"));
							application.doctorLabels.add(entity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (type == 6) {
			// Copies the fetched profile into the first conversation with the same openid, or with
			// the same group id when that id is neither empty nor "0". Message 3 then moves on to
			// the next queued patient.
			try {
				ConversationItem info = com.alibaba.fastjson.JSONObject.parseObject(response,
						ConversationItem.class);
				for (ConversationItem item : application.conversationList) {
					if (info.getOpenid().equals(item.getOpenid())
							|| (!TextUtils.isEmpty(info.getGroupid()) && !info.getGroupid().equals("0") && info
									.getGroupid().equals(item.getGroupid()))) {
						item.setOpenid(info.getOpenid());
						item.setFace(info.getFace());
						item.setArea(info.getArea());
						item.setDept_name(info.getDept_name());
						item.setDid(info.getDid());
						item.setNickname(info.getNickname());
						item.setIs_bdhz(info.getIs_bdhz());
						item.setIs_zdzx(info.getIs_zdzx());
						item.setIs_srys(info.getIs_srys());
						item.setIs_jtys(info.getIs_jtys());
						item.setIs_yizhen(info.getIs_yizhen());
						break;
					}
				}
				topAdapter.notifyDataSetChanged();
				handler.sendEmptyMessage(3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void showErrorMessage(int url_type, String errorMessage) {
		super.showErrorMessage(url_type, errorMessage);
		if (url_type == 3) {
			topNoResult.setVisibility(View.VISIBLE);
			topAskText.setText("异常错误，点击重新加载");
			setTopListFullHeight(false);
		} else if (url_type == 4) {
			pageNumber--;
		} else if (url_type == 6) {
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void showNetworkToast(Response response, int type) {
		super.showNetworkToast(response, type);
		if (type == 3) {
			topNoResult.setVisibility(View.VISIBLE);
			topAskText.setText("网络错误，点击重新加载");
			setTopListFullHeight(false);
		} else if (type == 4) {
			pageNumber--;
		} else if (type == 6) {
			handler.sendEmptyMessage(3);
		}
	}

	private void refreshWaitingView() {
		// Inflates the header once and keeps it; its layout is then updated in place for the
		// current status.
		if (isFinishing()) {
			return;
		}
		if (waitingHeaderView == null) {
			waitingViews = new ArrayList<PatientHolder>();
			waitingHeaderView = inflater.inflate(R.layout.view_clinic_waiting_view, null);
			waitingItemLayout = (LinearLayout) waitingHeaderView.findViewById(R.id.view_clinic_waiting_view_itemlayout);
			waitingNoResultLayout = (LinearLayout) waitingHeaderView.findViewById(R.id.view_clinic_waiting_view_noresult);

			patientTypeText = (TextView) waitingHeaderView.findViewById(R.id.view_clinic_patient_typetext);
			patientTypeLine = waitingHeaderView.findViewById(R.id.view_clinic_patient_typetext_line);
		}

		// Only the "online" status shows waiting patients; any other status hides the whole strip.
		if ("online".equals(application.curClinicStatus)) {
			patientTypeText.setVisibility(View.VISIBLE);
			patientTypeLine.setVisibility(View.VISIBLE);
			waitingItemLayout.setVisibility(View.VISIBLE);
			waitingNoResultLayout.setVisibility(View.GONE);
			topAdapter.notifyDataSetChanged();

			// At least two rows are always kept; more are added while the waiting list is longer.
			// For example, 3 waiting give 3 rows, and a later drop to 1 waiting trims back to 2
			// rows with the second left blank.
			int minWaitingCount = 2;
			if (application.waitingList.size() > minWaitingCount) {
				minWaitingCount = application.waitingList.size();
				// 关闭长按菜单
				if (labelPopup != null && labelPopup.isShowing()) {
					labelPopup.dismiss();
				}
			}

			PatientHolder holder;
			ConversationItem conversationItem;
			int childViewCount = waitingItemLayout.getChildCount();
			int diffCount = minWaitingCount - childViewCount;

			if (diffCount > 0) {
				addWaitingViews(diffCount);
			} else if (diffCount < 0) {
				// Views and holders are trimmed together, so waitingViews.get(i) always matches
				// the i-th child view.
				waitingItemLayout.removeViews(minWaitingCount, -diffCount);
				waitingViews.subList(minWaitingCount, waitingViews.size()).clear();
			}

			if (application.waitingList.size() > 0) {
				waitingItemLayout.setVisibility(View.VISIBLE);
				waitingNoResultLayout.setVisibility(View.GONE);
				for (int i = 0; i < application.waitingList.size(); i++) {
					if (i >= minWaitingCount) {
						break;
					}
					conversationItem = application.waitingList.get(i);
					holder = waitingViews.get(i);
					holder.view.setTag(conversationItem);
					// A row with no nickname shows the openid instead; missing department or area
					// fall back to default text.
					holder.icon.setImageResource(R.drawable.ic_icon_wait_patient);
					holder.unreadCount.setVisibility(View.VISIBLE);
					String name = conversationItem.getNickname();
					if (TextUtils.isEmpty(name)) {
						name = conversationItem.getOpenid();
					}
					holder.name.setText(name);
					holder.lastContent.setText((TextUtils.isEmpty(conversationItem.getDept_name()) ? "其他科室    "
							: conversationItem.getDept_name() + "    ")
							+ (TextUtils.isEmpty(conversationItem.getArea()) ? "其他地区" : conversationItem.getArea()));
					holder.time.setText(TimeUtil.getStringFromLongTime(conversationItem.getTime()));
				}

				// Rows after the last waiting patient are blanked and untagged, so clicking them
				// does nothing.
				for (int i = application.waitingList.size(); i < minWaitingCount; i++) {
					holder = waitingViews.get(i);
					holder.view.setTag(null);
					holder.icon.setImageBitmap(null);
					holder.unreadCount.setVisibility(View.GONE);
					holder.name.setText("");
					holder.lastContent.setText("");
					holder.time.setText("");
				}
			} else {
				waitingItemLayout.setVisibility(View.INVISIBLE);
				waitingNoResultLayout.setVisibility(View.VISIBLE);
			}
		} else {
			patientTypeText.setVisibility(View.GONE);
			patientTypeLine.setVisibility(View.GONE);
			waitingItemLayout.setVisibility(View.GONE);
			waitingNoResultLayout.setVisibility(View.GONE);
			topAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates diffCount patient rows, keeps a holder for each in waitingViews, and adds them to
	 * the strip in the same order.
	 */
	private void addWaitingViews(int diffCount) {
		PatientHolder holder;
		for (int i = 0; i < diffCount; i++) {
			holder = new PatientHolder();
			holder.view = inflater.inflate(R.layout.adapter_clinic_patient, null);
			holder.icon = (ImageView) holder.view.findViewById(R.id.adapter_clinic_patient_icon);
			holder.name = (TextView) holder.view.findViewById(R.id.adapter_clinic_patient_name);
			holder.view.findViewById(R.id.adapter_clinic_patient_unread_number).setVisibility(View.VISIBLE);
			holder.lastContent = (TextView) holder.view.findViewById(R.id.adapter_clinic_patient_last_content);
			holder.unreadCount = (TextView) holder.view.findViewById(R.id.adapter_clinic_patient_unread_number);
			holder.time = (TextView) holder.view.findViewById(R.id.adapter_clinic_patient_time);

			holder.unreadCount.setVisibility(View.GONE);
			holder.view.setOnClickListener(patientClickListener);

			waitingViews.add(holder);
			waitingItemLayout.addView(holder.view);
		}
	}

	/**
	 * IM callback for recent-contact changes. After merging, the adapter and the tab badge are
	 * refreshed.
	 */
	Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
		@Override
		public void onEvent(List<RecentContact> contacts) {
			handleRecentContacts(contacts);
			topAdapter.notifyDataSetChanged();
			updateUnreadBroadcast();
		}
	};

	private void loadRecentContacts() {
		// Queries local sessions and keeps the result only when the query succeeds with at least
		// one session. The accept-list request is always sent afterwards, so local unread counts
		// are in place before the type 3 response merges them.
		NIMClient.getService(MsgService.class).queryRecentContacts()
				.setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
					public void onResult(int arg0, List<RecentContact> arg1, Throwable arg2) {
						if (arg2 != null) {
							Logger.i("throwable msg = " + arg2.getMessage());
						}
						Logger.i("arg0=" + arg0);
						if (arg0 == ResponseCode.RES_SUCCESS) {
							Logger.i("arg1 size = " + arg1.size());
							if (arg1.size() > 0) {
								recentContacts = arg1;
							}
						}
						loadAcceptList();
					}
				});
	}

	/**
	 * 将消息内容按[img]标记拆分为图片和文本片段
	 * 
	 * @param msg
	 * @return
	 */
	public static List<String> parseMsg(String msg) {
		List<String> modelMsgs = new ArrayList<String>();
		if (msg.contains("[img]") && msg.contains("[/img]")) {
			String[] tempMsgs = msg.split("\\[img]");
			int tempLength = tempMsgs.length;
			for (int i = 0; i < tempLength; i++) {
				if (tempMsgs[i] != null && !"".equals(tempMsgs[i])) {

					// 拆分[/img]
					if (tempMsgs[i].contains("[/img]")) {
						String[] kuoMsg = tempMsgs[i].split("\\[/img]");
						if (kuoMsg.length <= 2) {
							modelMsgs.add(new StringBuffer("[img]").append(kuoMsg[0]).append("[/img]").toString());
							if (kuoMsg.length == 2) {
								modelMsgs.add(kuoMsg[1]);
							}
						} else {
							modelMsgs.add(tempMsgs[i]);
						}
					} else {
						modelMsgs.add(tempMsgs[i]);
					}
				}
			}
		} else {
			modelMsgs.add(msg);
		}
		return modelMsgs;
	}

	// 更新底部tab“新”字
	private void updateUnreadBroadcast() {
		int number = 0;
		for (int i = 0; i < application.conversationList.size(); i++) {
			ConversationItem subject = application.conversationList.get(i);
			if (subject.getNo_read() > 0) {
				number = number + subject.getNo_read();
			}
		}

		Intent intent = new Intent("intent_action_zlzs_login_tab_newnumber");
		intent.putExtra("tabPos", 1);
		intent.putExtra("newmsg", number);
		sendBroadcast(intent);
	}

	/**
	 * 创建底部划出的筛选器，筛选器的按钮有固定样式，行数根据标签数量变化
	 */
	private void buildLabelFilter() {
		labelCheckBoxes = new ArrayList<CheckBox>();
		int labelCount = application.systemLabels.size();
		if (labelCount <= 0) {
			if (!loadLabelsFromCache()) {
				return;
			}
			labelCount = application.systemLabels.size();
		}
		bottomLabelsLayout.removeAllViews();

		int systemRowCount = 1 + labelCount / 4;
		if (labelCount % 4 == 0) {
			systemRowCount--;
		}
		for (int i = 0; i < systemRowCount; i++) {
			bottomLabelsLayout.addView(buildLabelRow(0, i));
		}

		labelCount = application.doctorLabels.size();
		int doctorRowCount = 0;
		// 如果没有医生自定义标签则不显示分隔线
		if (labelCount > 0) {
			// A divider and the doctor rows are added only when doctor labels exist.
			bottomLabelsLayout.addView(inflater.inflate(R.layout.view_h_line_labels, null));
			doctorRowCount = 1 + labelCount / 4;
			if (labelCount % 4 == 0) {
				doctorRowCount--;
			}
			for (int i = 0; i < doctorRowCount; i++) {
				bottomLabelsLayout.addView(buildLabelRow(application.systemLabels.size(), i));
			}
		}

		// The scroll height follows the total row count: 1 row is 60dp, 2 rows 105dp, 3 rows
		// 165dp, and more rows are capped at 175dp and scroll.
		int height = DensityUtil.dip2px(this, 175);
		if (systemRowCount + doctorRowCount == 3) {
			height = DensityUtil.dip2px(this, 165);
		} else if (systemRowCount + doctorRowCount == 2) {
			height = DensityUtil.dip2px(this, 105);
		} else if (systemRowCount + doctorRowCount == 1) {
			height = DensityUtil.dip2px(this, 60);
		} 
		bottomLabelsScroll.setLayoutParams(new LayoutParams(ScreenInfo.getInstance(this).screenWidth, height));

		// Re-checks the selected label after a rebuild, if its index still exists.
		if (labelCheckBoxes.size() > selectedLabelIndex)
			labelCheckBoxes.get(selectedLabelIndex).setChecked(true);
	}

	/**
	 * 绘制标签的一行，当前最多一行显示4个,rowIndex：第几行，标签行, type: 0多个系统标签，非0医生自定义标签
	 * 
	 * @param type
	 * @param rowIndex
	 * @return
	 */
	private View buildLabelRow(int type, int rowIndex) {
		// Fills up to four slots of one row and adds each check box to labelCheckBoxes in order.
		// For doctor rows, type is the system-label count and is added to the tag, so with 5
		// system labels doctor row 0, slot 1 is tagged 6, matching how loadVisitList decodes it.
		View rowLabelView = inflater.inflate(R.layout.view_clinic_label_row, null);
		CheckBox cb;
		if (type == 0) {
			for (int j = 0; j < 4; j++) {
				if ((rowIndex * 4 + j) < application.systemLabels.size()) {
					cb = ((CheckBox) rowLabelView.findViewById(labelRowItemIds[j]));
					cb.setVisibility(View.VISIBLE);
					cb.setTag(rowIndex * 4 + j);
					cb.setOnClickListener(labelClickListener);
					cb.setText(application.systemLabels.get(rowIndex * 4 + j).getName());

					labelCheckBoxes.add(cb);
				} else {
					break;
				}
			}
		} else {
			for (int m = 0; m < 4; m++) {
				if ((rowIndex * 4 + m) < application.doctorLabels.size()) {
					cb = ((CheckBox) rowLabelView.findViewById(labelRowItemIds[m]));
					cb.setVisibility(View.VISIBLE);
					cb.setTag(rowIndex * 4 + type + m);
					cb.setOnClickListener(labelClickListener);
					cb.setText(application.doctorLabels.get(rowIndex * 4 + m).getName());
					labelCheckBoxes.add(cb);
				} else {
					break;
				}

			}
		}

		return rowLabelView;
	}

	/**
	 * Rebuilds the system labels from the cached "sys_labels" JSON, with the "all" entry first. It
	 * then calls loadLabelList, which returns early once labels are present. Returns true if any
	 * labels are loaded.
	 */
	private boolean loadLabelsFromCache() {
		String labels = dataHelper.getStringData("sys_labels", null);
		if (!TextUtils.isEmpty(labels)) {
			try {
				application.systemLabels.clear();
				JSONArray systemLables = new JSONArray(labels);
				NamedEntity allEntity = new NamedEntity();
				allEntity.setId("0");
				allEntity.setName("全部");
				application.systemLabels.add(allEntity);
				for (int i = 0; i < systemLables.length(); i++) {
					JSONObject object = systemLables.getJSONObject(i);
					NamedEntity entity = new NamedEntity();
					entity.setId(object.optString("id"));
					entity.setName(object.optString("tag"));
					application.systemLabels.add(entity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			loadLabelList();

			if (application.systemLabels.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Minimum vertical travel in pixels and minimum speed a fling needs to switch panels.
	 */
	private int flingThreshold = 120;
	private final int minFlingVelocity = 200;

	@Override
	public boolean onDown(MotionEvent e) {
		Logger.i("onDown...");
		// Records whether each list was at its edge when the touch began; onFling requires this as
		// well as the current flag.
		topScrollFlagOnDown = topScrolledToLast;
		bottomScrollFlagOnDown = bottomScrolledToTop;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Logger.i("onShowPress...");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Logger.i("onSingleTapUp...");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Logger.i("onScroll...");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Logger.i("onLongPress...");

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Logger.i("onFling...");
		if (e1 == null || e2 == null)
			return true;

		if (labelPopup != null && labelPopup.isShowing())
			return true;

		Logger.i("hasScrollToLast1 = " + topScrolledToLast);
		Logger.i("hasScrollToLast2 = " + bottomScrolledToTop);
		Logger.i("e1.getY() = " + e1.getY());
		Logger.i("e2.getY() = " + e2.getY());
		if (topScrollFlagOnDown && topScrolledToLast && e1.getY() - e2.getY() > flingThreshold
				&& Math.abs(velocityY) > minFlingVelocity) {
			showBottomPanel();
		} else if (bottomScrollFlagOnDown && bottomScrolledToTop && e2.getY() - e1.getY() > flingThreshold
				&& Math.abs(velocityY) > minFlingVelocity) {
			showTopPanel();
		}

		// Any upward fling also closes the label filter.
		if (e1.getY() - e2.getY() > 0) {
			// 上滑时收起标签筛选器
			if (labelFilterToggle.isChecked()) {
				labelFilterToggle.setChecked(false);
			}
		}

		// Returning false leaves the touch unconsumed, so the lists still scroll and handle clicks
		// normally.
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touched view feeds the same detector, so flings work over either list or its empty
		// view.
		return gestureDetector.onTouchEvent(event);
	}

}
