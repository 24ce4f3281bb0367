/*
 * Robolectric tests of the old event centre, apps hub, comments, messages and coins screens, each
 * run as a user would use them. Every test opens a screen through the shared StartJobsTest helper,
 * lets queued work finish with settle(), then checks the requests the helper recorded and the text
 * the screen shows. Canned answers go into host.overrides before the screen or press that sends
 * the request. Activities started by a tap are not run by Robolectric, so each one is read from
 * host.nextActivity() and, when needed, built from that intent.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.ts.zlzs.apps.bingli.activity.CaseCreateActivity;
import com.ts.zlzs.apps.luntan.activity.LuntanDetailActivity;
import com.ts.zlzs.apps.yingyong.activity.ActiveCenterDetailsActivity;
import com.ts.zlzs.apps.yingyong.activity.ActiveCenterListActivity;
import com.ts.zlzs.apps.yingyong.activity.MsgActivity;
import com.ts.zlzs.apps.yingyong.activity.YingYongActivity;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ts.zlzs.ScreenLayoutsTest.pressRow;
import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's event centre, messages, coins, apps hub and my comments (apps/yingyong, apps/luntan), as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class OldAppsJobsTest {

	/**
	 * One helper instance per test object holds the request log, the overrides map and the
	 * logged-in application that every test reads.
	 */
	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		// The helper's setUp must run before logIn, and tearDown undoes both after each test.
		host.setUp();
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		host.tearDown();
	}

	@Test
	public void eventCentreListsTheEventsAndOpensOne() throws Exception {
		Activity list = host.openLink("com.ts.zlzs.apps.yingyong.activity.ActiveCenterListActivity");
		settle();
		// The request log is the failure message, so a miss prints everything that was sent.
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/other/activetylist", "page=1&limit=1000"));
		ViewGroup rows = list.findViewById(R.id.activity_active_list_layout_lv);
		// texts() joins the rows' strings with newlines, so this checks both events in order, each
		// followed by its status line.
		assertTrue(texts(rows), texts(rows).contains("病例征文大赛\n火热进行中\n春季答题赢i医豆\n活动已结束\n"));
		pressRow(rows, "病例征文大赛");
		Intent open = host.nextActivity();
		assertEquals(ActiveCenterDetailsActivity.class.getName(), open.getComponent().getClassName());
		// The tap only records the intent, so the details screen is built from that intent to run
		// it with the row's extras.
		Activity detail = Robolectric.buildActivity(ActiveCenterDetailsActivity.class, open).setup().get();
		settle();
		// id=12 comes from the pressed row, which shows that the list handed its event's id to the
		// details screen.
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/other/activetyshow", "id=12"));
		// The pull-to-refresh wrapper holds the real list, so its refreshable view is where the
		// rows live.
		String shown = texts(((PullToRefreshListView) detail.findViewById(R.id.activity_active_center_layout_lv)).getRefreshableView());
		assertTrue(shown, shown.contains("分享一份您的典型病例，评出十篇优秀病例。"));
		assertTrue(shown, shown.contains("病例征文大赛\n火热进行中\n活动详情\n活动时间\n12月1日至12月31日\n"));
	}

	@Test
	public void appsHubShowsTheUsersMenuAndSignsIn() throws Exception {
		// An empty sign-in answer makes the hub show that the user has not signed in today.
		host.overrides.put("/zlzs/v9/center/signin", "{\"code\":200,\"msg\":\"\",\"data\":\"\"}");
		Activity hub = host.openLink("com.ts.zlzs.apps.yingyong.activity.YingYongActivity");
		settle();
		assertTrue(texts(hub), texts(hub).contains("您今天未签到\n"));
		// The override is removed before the press, so the sign-in request gets the helper's
		// normal answer and the label changes to signed in.
		host.overrides.remove("/zlzs/v9/center/signin");
		press(hub, R.id.frag_personal_tv_sign);
		settle();
		assertTrue(host.requests.toString(), host.sent("/zlzs/v9/center/signin", "uid=42&op=signin"));
		assertTrue(texts(hub), texts(hub).contains("已签到\n"));
		// a hub that is closed takes its network receiver with it
		int receivers = shadowOf(host.app).getRegisteredReceivers().size();
		// A second hub runs through a full create-to-destroy cycle; the receiver count matching
		// the earlier count shows that destroy unregistered what create registered.
		Robolectric.buildActivity(YingYongActivity.class).setup().pause().stop().destroy();
		assertEquals(receivers, shadowOf(host.app).getRegisteredReceivers().size());
	}

	@Test
	public void myCommentsListTheThreadsIRepliedTo() throws Exception {
		host.overrides.put("/zlzs/v7/med/mythreads", "{\"code\":200,\"msg\":\"\",\"data\":[{\"tid\":\"901\",\"title\":\"房颤抗凝的新指南\",\"forumname\":\"心血管论坛\",\"replies\":\"12\",\"dateline\":\"1765100000\"}]}");
		Activity comments = host.openLink("com.ts.zlzs.apps.luntan.activity.LuntanCommentActivity");
		settle();
		// The comments list sends the user's id as both uid and fid, with type=comment and page 1.
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/med/mythreads", "uid=42&fid=42&type=comment&limit=20&page=1"));
		assertTrue(texts(comments), texts(comments).contains("我的评论\n"));
		assertTrue(texts(comments), texts(comments).contains("房颤抗凝的新指南\n"));
	}

	@Test
	public void messagesShowTheMailboxAndTheNoticesWhichOpenTheirThread() throws Exception {
		host.overrides.put("/zlzs/v9/center/pms_list", "{\"code\":200,\"msg\":\"\",\"data\":{\"data\":[{\"uid\":\"7\",\"username\":\"李医生\",\"note\":\"周末换班\",\"dateline\":\"1765000000\"}]}}");
		// The cast gives access to the LocalActivityManager that hosts the mailbox and notice
		// tabs.
		MsgActivity messages = (MsgActivity) host.openLink("com.ts.zlzs.apps.yingyong.activity.MsgActivity");
		settle();
		assertTrue(texts(messages), texts(messages).contains("李医生"));
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/home/noticelist", "uid=42&page=1&limit=20"));
		// Pressing the notices title moves the pager from the mailbox at item 0 to item 1.
		press(messages, R.id.activity_msg_title_xd);
		assertEquals(1, ((ViewPager) messages.findViewById(R.id.activity_msg_vPager)).getCurrentItem());
		// The notice list runs as a child activity, looked up by the id it was started with.
		Activity notices = messages.getLocalActivityManager().getActivity("noticeActivity");
		ViewGroup rows = ((PullToRefreshListView) notices.findViewById(R.id.fragment_luntan_list_listview)).getRefreshableView();
		assertTrue(texts(rows), texts(rows).contains("王医生回复了您的帖子《房颤抗凝的新指南》\n"));
		pressRow(rows, "您的帖子被设为精华");
		// A notice with no thread behind it opens nothing, so no activity is queued.
		assertNull(shadowOf(host.app).getNextStartedActivity());
		pressRow(rows, "王医生回复了您的帖子《房颤抗凝的新指南》");
		Intent open = host.nextActivity();
		assertEquals(LuntanDetailActivity.class.getName(), open.getComponent().getClassName());
		// The reply notice hands its thread id 901 to the thread detail.
		assertEquals("901", open.getStringExtra("tid"));
	}

	@Test
	public void coinsShowTheBalanceTheRecordsAndTheWaysToEarnThem() throws Exception {
		Activity coins = host.openLink("com.ts.zlzs.apps.yingyong.activity.ObtainIyiBeanActivity");
		settle();
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/other/coin_record", "uid=42&page=1&limit=100"));
		ListView rows = coins.findViewById(R.id.activity_obtainiyibean_lv_journal);
		// The balance line is the first row of the journal list.
		assertTrue(texts(rows), texts(rows).contains("当前爱医豆余额为：15\n"));
		// The right radio button switches the same list to the coin records, where a +5 download
		// entry shows up.
		press(coins, R.id.activity_obtainiyibean_rb_right);
		assertTrue(texts(rows), texts(rows).contains("+5\n下载文献\n"));
		press(coins, R.id.activity_obtainiyibean_rb_left);
		pressRow(rows, "每日签到");
		// The left tab lists ways to earn coins; signing in leads to the apps hub and uploading a
		// case leads to the case editor.
		assertEquals(YingYongActivity.class.getName(), host.nextActivity().getComponent().getClassName());
		pressRow(rows, "上传病例");
		assertEquals(CaseCreateActivity.class.getName(), host.nextActivity().getComponent().getClassName());
	}
}
