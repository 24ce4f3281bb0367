package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.zlzs.apps.account.activity.OtherPersonalCenterActivity;
import com.ts.zlzs.apps.account.activity.PersonalOtherDetailPageActivity;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.apps.account.activity.UserFriendListActivity;
import com.ts.zlzs.apps.luntan.activity.LuntanDetailActivity;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.ui.personal.message.PrivateMsgDetailActivity;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another doctor's home page (old version): his data and threads, follow, his details, his friends and fans. */
@RunWith(RobolectricTestRunner.class)
public class OldHomePageJobsTest {

	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		host.setUp();
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		host.tearDown();
	}

	/** Doctor 7's home page, opened from a page's link, shows him from /v7/home/index and the threads he started;
	 * the favourites tab lists his collected threads, and a thread opens its detail. */
	@Test
	public void homeShowsTheDoctorAndTheThreadsOfEachTab() throws Exception {
		Activity home = openHome();
		host.assertSent("/zlzs/v7/home/index", "fid=7&limit=10");
		host.assertSent("/zlzs/v7/med/mythreads", "fid=7&type=build&page=1&limit=20");
		String shown = texts(home);
		assertTrue(shown, shown.contains("刘医生") && shown.contains("主任医师  心内科") && shown.contains("个性签名 : 心系患者")
				&& shown.contains("TA的医友（2）") && shown.contains("TA的粉丝（1）"));
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.activity_personal_page_layout_listview)).getRefreshableView();
		int row = list.getHeaderViewsCount();
		scrollTo(list, row);
		assertTrue(texts(home).contains("PCI术后双抗疗程"));
		scrollTo(list, 0);
		// pulled down, the page is read again and its threads from the first page, not added a second time
		StartJobsTest.drag(home.findViewById(R.id.activity_personal_page_layout_listview), 400);
		settle();
		assertEquals(host.requests.toString(), 2, host.requests.toString().split("type=build&page=1&").length - 1);
		assertEquals(2, host.requests.toString().split("/zlzs/v7/home/index ").length - 1);
		assertEquals(list.getHeaderViewsCount() + 1 + list.getFooterViewsCount(), list.getAdapter().getCount());
		press(home, R.id.activity_personal_center_for_other_change_my_store);
		settle();
		host.assertSent("/zlzs/v7/med/mythreads", "fid=7&type=focus&page=1&limit=20");
		scrollTo(list, row);
		shown = texts(home);
		assertTrue(shown, shown.contains("高血压急症的降压目标") && !shown.contains("PCI术后双抗疗程"));
		list.performItemClick(list.getChildAt(row), row, row);
		Intent detail = host.nextActivity();
		assertEquals(LuntanDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("912", detail.getStringExtra("tid"));
	}

	/** Follow sends op=add, a second press op=del; leaving after unfollowing hands back that he is no longer followed. */
	@Test
	public void followThenUnfollowAndHandBackTheChange() throws Exception {
		Activity home = openHome();
		press(home, R.id.activity_personal_center_head_attention);
		settle();
		host.assertSent("/zlzs/v7/home/attention", "uid=42&op=add&fid=7");
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		press(home, R.id.activity_personal_center_head_attention);
		settle();
		host.assertSent("/zlzs/v7/home/attention", "uid=42&op=del&fid=7");
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(home).getResultCode());
	}

	/** Logged out, follow and the private letter open the login and send nothing. */
	@Test
	public void followLoggedOutOpensTheLogin() throws Exception {
		Activity home = openHome();
		host.app.isLoggedIn = false;
		press(home, R.id.activity_personal_center_head_attention);
		assertEquals(UserLoginActivity.class.getName(), host.nextActivity().getComponent().getClassName());
		press(home, R.id.activity_personal_center_head_private_letter);
		assertEquals(UserLoginActivity.class.getName(), host.nextActivity().getComponent().getClassName());
		settle();
		assertFalse(host.requests.toString().contains("/zlzs/v7/home/attention"));
	}

	/** The private letter opens a chat with him; the head picture opens his details: name with office, what he is
	 * good at, his introduction. */
	@Test
	public void letterOpensAChatAndHeadPictureHisDetails() throws Exception {
		Activity home = openHome();
		press(home, R.id.activity_personal_center_head_private_letter);
		Intent chat = host.nextActivity();
		assertEquals(PrivateMsgDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("7", chat.getStringExtra("fid"));
		// in the chat, his head picture on his letter opens his home page
		host.overrides.put("/zlzs/v9/center/pms_detail", "{\"code\":200,\"msg\":\"\",\"data\":[{\"uid\":\"7\",\"content\":\"周末换班\",\"addtime\":\"1765000000\"}]}");
		Activity letters = Robolectric.buildActivity(PrivateMsgDetailActivity.class, chat).setup().get();
		settle();
		ListView rows = letters.findViewById(R.id.activity_private_msg_detail_layout_lv);
		shadowOf(Looper.getMainLooper()).idle();
		rows.findViewById(R.id.list_item_detail_private_msg_guest_iv_icon).performClick();
		Intent his = host.nextActivity();
		assertEquals(OtherPersonalCenterActivity.class.getName(), his.getComponent().getClassName());
		assertEquals("7", his.getStringExtra("fid"));
		press(home, R.id.activity_personal_center_head_img);
		Intent open = host.nextActivity();
		Activity details = Robolectric.buildActivity(PersonalOtherDetailPageActivity.class, open).setup().get();
		String shown = texts(details);
		assertTrue(shown, shown.contains("详细资料") && shown.contains("刘医生 心内科") && shown.contains("冠心病介入治疗")
				&& shown.contains("从事心内科临床二十年"));
	}

	/** His friends list (/v7/home/friends): following one sends op=add and marks him; following oneself is refused;
	 * a row opens that doctor's home page, one's own row one's own page. */
	@Test
	public void friendsListFollowsADoctorAndOpensHomePages() throws Exception {
		Activity friends = openList(R.id.activity_personal_center_head_doctor_friend_next);
		host.assertSent("/zlzs/v7/home/friends", "fid=7&page=1&limit=20");
		String shown = texts(friends);
		assertTrue(shown, shown.contains("用户的医友") && shown.contains("陈医生") && shown.contains("主治医师  儿科"));
		ListView list = ((PullToRefreshListView) friends.findViewById(R.id.activity_friend_list_layout_lv)).getRefreshableView();
		int first = list.getHeaderViewsCount();
		TextView follow = list.getChildAt(first).findViewById(R.id.adapter_friend_list_btn_attention);
		assertEquals("关注", follow.getText().toString());
		Thread.sleep(550);
		follow.performClick();
		settle();
		host.assertSent("/zlzs/v7/home/attention", "uid=42&op=add&fid=8");
		assertEquals("已关注", follow.getText().toString());
		Thread.sleep(550);
		list.getChildAt(first + 1).findViewById(R.id.adapter_friend_list_btn_attention).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		list.performItemClick(list.getChildAt(first), first, first);
		Intent other = host.nextActivity();
		assertEquals(OtherPersonalCenterActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("8", other.getStringExtra("fid"));
		list.performItemClick(list.getChildAt(first + 1), first + 1, first + 1);
		assertEquals(MainActivity.class.getName(), host.nextActivity().getComponent().getClassName());
	}

	/** His fans (/v7/home/fans) show whether one follows them; an empty list says there are none. */
	@Test
	public void fansListShowsTheFollowStateOrThatThereAreNone() throws Exception {
		Activity fans = openList(R.id.activity_personal_center_head_fensi_next);
		host.assertSent("/zlzs/v7/home/fans", "fid=7&page=1&limit=20");
		String shown = texts(fans);
		assertTrue(shown, shown.contains("用户的粉丝") && shown.contains("王医生") && shown.contains("已关注"));
		host.overrides.put("/zlzs/v7/home/fans", "{\"code\":200,\"msg\":\"\",\"data\":[]}");
		Activity none = openList(R.id.activity_personal_center_head_fensi_next);
		shown = texts(none);
		assertTrue(shown, shown.contains("没有粉丝记录") && !shown.contains("王医生"));
	}

	/** The user scrolls the list to show this row at its top. */
	private static void scrollTo(ListView list, int row) {
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity openHome() throws Exception {
		Activity home = host.openLink(OtherPersonalCenterActivity.class.getName() + "&fid=7=String");
		settle();
		return home;
	}

	/** The list the home page's arrow (friends or fans) opens, with its answer. */
	private Activity openList(int arrow) throws Exception {
		Activity home = openHome();
		press(home, arrow);
		Intent open = host.nextActivity();
		assertEquals(UserFriendListActivity.class.getName(), open.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(UserFriendListActivity.class, open).setup().get();
		settle();
		return list;
	}
}
