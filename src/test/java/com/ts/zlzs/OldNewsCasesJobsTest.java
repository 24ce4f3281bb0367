/*
 * Robolectric tests that drive the old news, drug alert, case and app screens the way a user
 * would. Each test builds a screen, runs its queued work with settle, and then checks two things:
 * the requests the shared host recorded and the text the screen shows. When a screen starts
 * another one, the test takes the started intent from the host with nextActivity and builds the
 * next screen from it. The host is set up and logged in before each test and torn down after it.
 * Its overrides map swaps in a canned answer for a given path.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ts.zlzs.apps.kuaiwen.ui.ZYSDWebViewFragmentActivity;
import com.ts.zlzs.apps.news.activity.DrugNewsDetailActivity;
import com.ts.zlzs.apps.news.activity.DrugNewsListActivity;
import com.ts.zlzs.apps.news.activity.MedicineTrendsNewsDetailActivity;
import com.ts.zlzs.apps.news.activity.MedicineTrendsNewsListActivity;
import com.ts.zlzs.apps.news.activity.NewsActivity;
import com.ts.zlzs.apps.news.activity.TopicActivity;
import com.ts.zlzs.apps.yingyong.activity.FamilyDocQuestionDetailActivity;
import com.ts.zlzs.apps.yingyong.activity.ObtainlybeanPayActivity;
import com.ts.zlzs.apps.yingyong.activity.SpreadAnswerStatisticsActivity;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ts.zlzs.ScreenLayoutsTest.pressRow;
import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's news, cases and apps screens (apps/news, apps/bingli, apps/yingyong, apps/kuaiwen), as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class OldNewsCasesJobsTest {

	/**
	 * Shared fixture that holds the fake app, the recorded requests and the canned answers, and
	 * records each started activity; every test reaches the app through it.
	 */
	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		host.setUp();
		// Logging in before every test is what puts the user's id into the request parameters and
		// page addresses checked below.
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		host.tearDown();
	}

	@Test
	public void newsHomeOpensTheTopicsTabsAndTheAlerts() throws Exception {
		Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ViewGroup sections = news.findViewById(R.id.page_common_list_listview);
		pressRow(sections, "医药专题");
		Intent open = host.nextActivity();
		assertEquals(TopicActivity.class.getName(), open.getComponent().getClassName());
		Activity topics = Robolectric.buildActivity(TopicActivity.class, open).setup().get();
		assertTrue(texts(topics), texts(topics).contains("最新\n最热\n在看\n"));
		// The mode is read before the title button is pressed, so the check works from whichever
		// mode the screen starts in.
		int mode = ((TopicActivity) topics).getDisplayMode();
		press(topics, R.id.title_tv_right);
		// This holds only if the mode is 0 or 1 and the press flips it: starting from 0 the press
		// must give 1, and starting from 1 it must give 0.
		assertEquals(1 - mode, ((TopicActivity) topics).getDisplayMode());
		// The news home is still alive after the topics screen was built, so its section rows can
		// still be pressed.
		pressRow(sections, "药品警讯");
		assertEquals(DrugNewsListActivity.class.getName(), host.nextActivity().getComponent().getClassName());
	}

	@Test
	public void drugAlertsListOpensTheAlert() throws Exception {
		Activity list = Robolectric.buildActivity(DrugNewsListActivity.class).setup().get();
		settle();
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/safe/list", "type=flash&limit=20&page=1"));
		pressRow(rows(list), "氟喹诺酮类药品说明书修订");
		Intent open = host.nextActivity();
		assertEquals(DrugNewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("32", open.getStringExtra("id"));
		Activity detail = Robolectric.buildActivity(DrugNewsDetailActivity.class, open).setup().get();
		settle();
		assertTrue(texts(detail), texts(detail).contains("用药前应详细询问过敏史，用药后观察30分钟。\n"));
	}

	@Test
	public void drugAlertsPageOnWhenScrolledToTheEnd() throws Exception {
		// Builds a page of exactly 20 alerts, the same as limit=20, so the list treats the page as
		// full and may ask for more.
		StringBuilder page = new StringBuilder();
		for (int i = 1; i <= 20; i++) {
			page.append(i == 1 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"title\":\"警讯").append(i).append("\",\"time\":1700000000}");
		}
		host.overrides.put("/zlzs/v7/safe/list", "{\"code\":200,\"msg\":\"\",\"data\":[" + page + "]}");
		Activity list = Robolectric.buildActivity(DrugNewsListActivity.class).setup().get();
		settle();
		// While the list has not been scrolled, no second page may be requested.
		assertFalse(host.requests.toString().contains("page=2"));
		// Dragging up by twenty row heights moves past the last of the 20 rows, which is what
		// makes the list fetch page 2.
		StartJobsTest.drag(rows(list), -20 * rows(list).getHeight());
		settle();
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/safe/list", "type=flash&limit=20&page=2"));
	}

	@Test
	public void drugNewsOfASortOpenWithTheirRecommendations() throws Exception {
		Activity list = Robolectric.buildActivity(MedicineTrendsNewsListActivity.class,
				new Intent().putExtra("sid", "2").putExtra("sortName", "临床研究")).setup().get();
		settle();
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/med/getnews", "sid=2&limit=20&page=1"));
		pressRow(rows(list), "国产PD-1抑制剂获批新适应证");
		Intent open = host.nextActivity();
		assertEquals("501", open.getStringExtra("fid"));
		Activity detail = Robolectric.buildActivity(MedicineTrendsNewsDetailActivity.class, open).setup().get();
		settle();
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/med/newshow", "fid=501"));
		assertTrue(texts(detail), texts(detail).contains("用于一线治疗晚期非小细胞肺癌。\n新版国家医保药品目录公布\n"));
	}

	@Test
	public void familyDoctorQuestionShowsItsRepliesAndTakesMine() throws Exception {
		Activity question = Robolectric.buildActivity(FamilyDocQuestionDetailActivity.class,
				new Intent().putExtra("qid", "q9").putExtra("type", "1")).setup().get();
		settle();
		// Only the fragment "&id=q9" is matched, so the other parameters and their order do not
		// matter.
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/reply/detail", "&id=q9"));
		ViewGroup rows = ((PullToRefreshListView) question.findViewById(R.id.activity_family_doc_question_detail_layout_listview)).getRefreshableView();
		ScreenLayoutsTest.shownRow(rows, "张医生  2023-11-14 有没有发热？");
		press(question, R.id.activity_family_doc_question_detail_layout_bottom_btn);
		// Pressing send with the field empty must be refused with a toast before any reply is
		// sent.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		type(question, R.id.activity_family_doc_question_detail_layout_bottom_ed, "建议拍胸片");
		press(question, R.id.activity_family_doc_question_detail_layout_bottom_btn);
		settle();
		// The reply is expected URL-encoded as UTF-8, so the check encodes the same text the same
		// way.
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/reply/add", "qid=q9&content="
				+ java.net.URLEncoder.encode("建议拍胸片", "UTF-8")));
		android.widget.ListAdapter replies = ((android.widget.ListView) rows).getAdapter();
		String mine = texts(replies.getView(replies.getCount() - 2, null, rows)); // the last reply, above the footer
		assertTrue(mine, mine.endsWith(" 建议拍胸片\n"));
	}

	@Test
	public void buyingCoinsOpensThePayPageOfTheUser() throws Exception {
		Activity pay = Robolectric.buildActivity(ObtainlybeanPayActivity.class).setup().get();
		String page = shadowOf((WebView) pay.findViewById(R.id.activity_webview_webview)).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/zlzs/v7/other/coin_pay?uid=42"));
	}

	@Test
	public void spreadAnswerStatisticsCountTheQuestionsAndListThem() throws Exception {
		Activity statistics = Robolectric.buildActivity(SpreadAnswerStatisticsActivity.class).setup().get();
		settle();
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/reply/replycount", "page=1&limit=20"));
		ViewGroup rows = ((PullToRefreshListView) statistics.findViewById(R.id.fragment_doctor_question_listview)).getRefreshableView();
		// The statistics header shows the counts from the answer. In the expected text, 2
		// questions minus 1 replied leaves 1 unreplied.
		assertTrue(texts(rows), texts(rows).contains("患者针对我提问数：  2 已回复患者提问数：  1 未及时回复问题数：  1\n"));
		ScreenLayoutsTest.shownRow(rows, "高血压能喝咖啡吗 2023-11-16  未回复");
	}

	@Test
	public void zysdWebScreenShowsItsPage() throws Exception {
		Activity web = Robolectric.buildActivity(ZYSDWebViewFragmentActivity.class,
				new Intent().putExtra("url", "https://app.example/zlzs/v7/zysd/index")).setup().get();
		// The screen's WebView is looked up by the fragment's id, because the fragment's view is
		// the WebView itself.
		WebView page = web.findViewById(R.id.activity_zysd_webview_fragment_fragment); // the fragment's view
		assertEquals("https://app.example/zlzs/v7/zysd/index", shadowOf(page).getLastLoadedUrl());
	}

	/** The rows of an old list screen (SimpleRefreshListActivity). */
	private static ViewGroup rows(Activity list) {
		// Every SimpleRefreshListActivity-based screen keeps its rows under this id, which is why
		// the alert and drug news tests can share this helper.
		return ((PullToRefreshListView) list.findViewById(R.id.activity_simple_refresh_list_lv)).getRefreshableView();
	}
}
