/*
 * Drives the case screens the way a user would, through a StartJobsTest fixture that sets up the
 * app, logs in, keeps a log of requests and serves replies, where an entry in overrides replaces a
 * path's reply. Each test opens the case list by class name and waits with settle(). It then
 * checks the request sent, the rows shown, the toasts and the Intent the next screen gets. Screens
 * reached from an Intent are built by hand from the captured Intent, because Robolectric records a
 * started activity instead of launching it. openCase does the one step the detail page's WebView
 * cannot do under Robolectric: it calls the page's script interface itself.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ExpandableListView;

import com.ts.zlzs.apps.bingli.activity.BingLiActivity;
import com.ts.zlzs.apps.bingli.activity.CaseCreateActivity;
import com.ts.zlzs.apps.bingli.activity.CaseDetailActivity;
import com.ts.zlzs.apps.bingli.activity.CaseReplyActivity;
import com.ts.zlzs.apps.bingli.activity.CaseSearchActivity;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static com.ts.zlzs.ScreenLayoutsTest.pressRow;
import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's cases (apps/bingli): list, local cases, search, detail with collect, upload and reply, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class OldCasesJobsTest {

	/**
	 * This text has 37 characters, so it passes the 30-character minimum that the third upload
	 * toast reports.
	 */
	private static final String LONG_TEXT = "患者男，58岁，反复胸闷胸痛3年，加重伴气促2天入院，心电图示ST段压低。";

	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		host.setUp();
		// The test logs in before each test; every request body checked below carries uid=42.
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		host.tearDown();
	}

	@Test
	public void caseListShowsTheCasesAndShowsThemAgainFromTheDeviceWithoutNetwork() throws Exception {
		Activity cases = host.openLink("com.ts.zlzs.apps.bingli.activity.BingLiActivity");
		settle();
		// The first page is requested with sort 0, page 1 and 20 items per page. The request log
		// serves as the failure message.
		assertTrue(host.requests.toString(), host.sent("/v7/case/list", "type=sort&sort=0&page=1&limit=20"));
		ScreenLayoutsTest.shownRow(rows(cases), "急性下壁心肌梗死合并房室传导阻滞一例");
		// This row is checked after scrolling, the way a user reaches a later row.
		ScreenLayoutsTest.shownRow(lastRows(cases), "刘医生");
		pressRow(rows(cases), "儿童川崎病不完全型的诊断");
		Intent open = host.nextActivity();
		assertEquals(CaseDetailActivity.class.getName(), open.getComponent().getClassName());
		// The case id reaches the detail page as the String extra "cid".
		assertEquals("1202", open.getStringExtra("cid"));

		System.setProperty("zlzs.api.base", "http://127.0.0.1:1"); // no server: the next open has no network
		// The activity is built directly after the base-address change, so its list request cannot
		// reach a server. The row expected below must therefore come from what the first load kept
		// on the device, and the failure shows as a toast.
		Activity again = Robolectric.buildActivity(BingLiActivity.class).setup().get();
		settle();
		ScreenLayoutsTest.shownRow(lastRows(again), "妊娠期糖尿病的胰岛素治疗");
		assertEquals("网络连接异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingTheCaseListDownShowsTheLatestWithHowManyAreNew() throws Exception {
		Activity cases = host.openLink("com.ts.zlzs.apps.bingli.activity.BingLiActivity");
		settle();
		// This is set only after the first load settles, so only the refresh gets this reply. It
		// has case 1204 plus 1203, whose title was already on the first page, which is why the tip
		// expects 1 new case out of the 2.
		host.overrides.put("/v7/case/list", "{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"1204\",\"title\":\"主动脉夹层的早期识别\","
				+ "\"username\":\"赵医生\",\"addtime\":\"1700300000\"},{\"id\":\"1203\",\"title\":\"急性下壁心肌梗死合并房室传导阻滞一例\"}]}");
		// The log is cleared so that the check after the drag sees only the refresh's request, not
		// the identical one from the first load.
		host.requests.setLength(0);
		// A 500-pixel drag on the pull-to-refresh list, as a user pulls it down.
		StartJobsTest.drag(cases.findViewById(R.id.activity_case_list_refreshListView), 500);
		settle();
		assertTrue(host.requests.toString(), host.sent("/v7/case/list", "type=sort&sort=0&page=1&limit=20"));
		assertEquals("为您更新了1条病例", ((TextView) cases.findViewById(R.id.activity_case_list_tv_tips)).getText().toString());
		ScreenLayoutsTest.shownRow(rows(cases), "主动脉夹层的早期识别");
		assertEquals(2, ((android.widget.ListView) rows(cases)).getAdapter().getCount() - 1); // the two cases, above the footer
	}

	@Test
	public void searchFromTheCaseListShowsTheMatchingCases() throws Exception {
		Activity cases = host.openLink("com.ts.zlzs.apps.bingli.activity.BingLiActivity");
		settle();
		press(cases, R.id.view_search_btn_search);
		// An empty keyword stops at a toast and opens no search screen.
		assertEquals("请输入病例关键字", ShadowToast.getTextOfLatestToast());
		type(cases, R.id.view_search_etv_keywords, "心肌梗死");
		press(cases, R.id.view_search_btn_search);
		Intent open = host.nextActivity();
		assertEquals(CaseSearchActivity.class.getName(), open.getComponent().getClassName());
		Activity found = Robolectric.buildActivity(CaseSearchActivity.class, open).setup().get();
		settle();
		// The search sends type=word with the keyword URL-encoded as UTF-8, asking for the first
		// page of 20.
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/case/list", "type=word&word="
				+ URLEncoder.encode("心肌梗死", "UTF-8") + "&page=1&limit=20"));
		assertTrue(texts(found), texts(found).contains("“心肌梗死”的搜索结果\n"));
		pressRow(((PullToRefreshListView) found.findViewById(R.id.activity_simple_refresh_list_lv)).getRefreshableView(),
				"急性下壁心肌梗死合并房室传导阻滞一例");
		// 1203 is the id of the pressed result row.
		assertEquals("1203", host.nextActivity().getStringExtra("cid"));
	}

	@Test
	public void uploadACaseChecksEachFieldThenPostsItWithItsCategory() throws Exception {
		Activity cases = host.openLink("com.ts.zlzs.apps.bingli.activity.BingLiActivity");
		settle();
		press(cases, R.id.title_tv_right);
		Intent upload = host.nextActivity();
		assertEquals(CaseCreateActivity.class.getName(), upload.getComponent().getClassName());
		Activity create = Robolectric.buildActivity(CaseCreateActivity.class, upload).setup().get();
		// One toast is read per press, and each press comes after one more field is filled in. The
		// array therefore shows the order of the checks: title, empty content, content under 30
		// characters ("胸闷三天" has 4), then category.
		String[] toasts = new String[4];
		press(create, R.id.title_tv_right);
		toasts[0] = ShadowToast.getTextOfLatestToast();
		type(create, R.id.activity_common_edit_et_title, "冠心病一例");
		press(create, R.id.title_tv_right);
		toasts[1] = ShadowToast.getTextOfLatestToast();
		type(create, R.id.activity_common_edit_et_content, "胸闷三天");
		press(create, R.id.title_tv_right);
		toasts[2] = ShadowToast.getTextOfLatestToast();
		type(create, R.id.activity_common_edit_et_content, LONG_TEXT);
		press(create, R.id.title_tv_right);
		toasts[3] = ShadowToast.getTextOfLatestToast();
		assertEquals("[请输入标题, 请输入内容, 内容不能少于30个字, 请选择分类]", java.util.Arrays.toString(toasts));
		// None of the four failed presses may send a post.
		assertFalse(host.requests.toString(), host.requests.toString().contains("/v7/case/post"));

		press(create, R.id.activity_common_edit_tv_select_category);
		Dialog categories = ShadowDialog.getLatestDialog();
		ExpandableListView tree = categories.findViewById(R.id.dialog_disease_select_listview);
		// The first press opens the group. The second picks the sub-department, which closes the
		// dialog and puts its name on the form.
		pressRow(tree, "内科");
		pressRow(tree, "心血管内科");
		assertFalse(categories.isShowing());
		assertTrue(texts(create), texts(create).contains("心血管内科\n"));
		press(create, R.id.title_tv_right);
		settle();
		// With every field valid, the post carries the title, the content and dept=1&tag=101 from
		// the picked category. Success then finishes the screen.
		assertTrue(host.requests.toString(), host.sent("/v7/case/post", "uid=42&title=" + URLEncoder.encode("冠心病一例", "UTF-8")
				+ "&content=" + URLEncoder.encode(LONG_TEXT, "UTF-8") + "&dept=1&tag=101"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
	}

	@Test
	public void aCasesPageCollectsAndUncollectsIt() throws Exception {
		Activity page = openCase("儿童川崎病不完全型的诊断", "1202");
		String[] toasts = new String[2];
		// The same button is pressed twice: first it collects the case, then it takes the
		// collection back, with the toast read after each press.
		for (int i = 0; i < 2; i++) {
			press(page, R.id.activity_common_detail_webview_fragment_bottom_ibtn_collect);
			settle();
			toasts[i] = ShadowToast.getTextOfLatestToast();
		}
		assertEquals("[收藏成功, 已取消收藏]", java.util.Arrays.toString(toasts));
		// The leading line end lets the first entry match at a line start. (?s) lets .* cross
		// lines, and [^\n]* skips the rest of an entry's line up to its body, so addcoll must be
		// logged directly before delcoll.
		assertTrue(host.requests.toString(), ("\n" + host.requests).matches("(?s).*\n/zlzs/v7/case/opertion [^\n]*uid=42&ids=1202&op=addcoll\n"
				+ "/zlzs/v7/case/opertion [^\n]*uid=42&ids=1202&op=delcoll\n.*"));
	}

	@Test
	public void replyToACaseChecksItsTextAndSendsIt() throws Exception {
		Activity page = openCase("儿童川崎病不完全型的诊断", "1202");
		press(page, R.id.activity_common_detail_webview_fragment_bottom_tv_reply);
		Intent open = host.nextActivity();
		assertEquals(CaseReplyActivity.class.getName(), open.getComponent().getClassName());
		Activity reply = Robolectric.buildActivity(CaseReplyActivity.class, open).setup().get();
		// The hint names the author passed to setArticleInfo in openCase.
		assertEquals("回复楼主 陈医生", ((TextView) reply.findViewById(R.id.activity_common_edit_et_content)).getHint().toString());
		press(reply, R.id.title_tv_right);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.activity_common_edit_et_content, "同意诊断");
		press(reply, R.id.title_tv_right);
		// "同意诊断" has 4 characters, fewer than the 10 required; the next text has 13.
		assertEquals("内容不能少于10个字", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.activity_common_edit_et_content, "同意诊断，建议复查心脏超声");
		press(reply, R.id.title_tv_right);
		settle();
		assertTrue(host.requests.toString(), host.sent("/zlzs/v7/case/reply", "uid=42&text="
				+ URLEncoder.encode("同意诊断，建议复查心脏超声", "UTF-8") + "&cid=1202"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// shadowOf reads the result code the reply screen set before finishing.
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		assertTrue(reply.isFinishing());
	}

	/** Presses the case's row in the case list and opens its page, which loads and reports the case as its script does. */
	private Activity openCase(String title, String cid) throws Exception {
		Activity cases = host.openLink("com.ts.zlzs.apps.bingli.activity.BingLiActivity");
		settle();
		pressRow(rows(cases), title);
		Intent open = host.nextActivity();
		Activity page = Robolectric.buildActivity(CaseDetailActivity.class, open).setup().get();
		WebView web = page.findViewById(R.id.activity_common_detail_webview_fragment_fragment); // the fragment's view
		// The page loads its web view for this user and case id, with text size 3.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/zlzs/v7/case/web_show?uid=42&cid=" + cid + "&textsize=3"));
		// Robolectric's WebView runs no script, so the test fetches the object the page registered
		// as "DiCeng". It calls setArticleInfo on it with the title, the author and "0", as the
		// page's script would.
		Object script = shadowOf(web).getJavascriptInterface("DiCeng");
		java.lang.reflect.Method info = script.getClass().getMethod("setArticleInfo", String.class, String.class, String.class);
		// setAccessible lets the reflective call through even if the interface's class is not
		// public.
		info.setAccessible(true);
		info.invoke(script, title, "陈医生", "0");
		// This runs any main-thread work the call queued before the bottom bar is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.activity_common_detail_webview_fragment_bottom_layout).getVisibility());
		return page;
	}

	/** The rows of the case list. */
	private static ViewGroup rows(Activity cases) {
		// The rows live in the inner ListView that PullToRefreshListView wraps, not in the wrapper
		// itself.
		return ((PullToRefreshListView) cases.findViewById(R.id.activity_case_list_refreshListView)).getRefreshableView();
	}

	/** The case list scrolled down to its last case, as a user scrolls past the first ones. */
	private static ViewGroup lastRows(Activity cases) {
		ListView list = (ListView) rows(cases);
		// This scrolls by one list height, so rows past the first screenful come into view for
		// shownRow.
		list.scrollListBy(list.getHeight());
		return list;
	}
}
