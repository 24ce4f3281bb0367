package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ts.zlzs.activity.BrowseImgActivity;
import com.ts.zlzs.apps.luntan.activity.LuntanDetailActivity;
import com.ts.zlzs.apps.luntan.activity.LuntanReplyActivity;
import com.ts.zlzs.utils.PictureSelectTest;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old forum's board list, thread page and image browser (LunTanListActivity, LuntanDetailActivity on
 * CommonDetailWebActivity/Fragment, BrowseImgActivity), from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OldForumThreadJobsTest {

	/**
	 * The same pattern as the home page link in OldHomePageJobsTest: the screen's class, then
	 * fid=41, which every threadlist, collect and advertise request below must carry.
	 */
	private static final String BOARD = "com.ts.zlzs.apps.luntan.activity.LunTanListActivity&fid=41=String";

	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		host.setUp();
		// Every request asserted here carries uid=42, so each test starts logged in.
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		host.tearDown();
	}

	/** A board opened from a page's link shows its name, thread types and threads; a thread pressed opens its page. */
	@Test
	public void boardListsItsThreadsAndOpensTheThreadPressed() throws Exception {
		Activity board = host.openLink(BOARD);
		settle();
		// The first load is page 1 of 20 threads in the default tid order.
		host.assertSent("/zlzs/v7/med/threadlist", "uid=42&fid=41&filter=tid&limit=20&page=1");
		String shown = texts(board);
		assertTrue(shown, shown.contains("心血管论坛") && shown.contains("病例讨论") && shown.contains("房颤抗凝的新指南"));
		pressRow(board, "房颤抗凝的新指南");
		Intent thread = host.nextActivity();
		assertEquals(LuntanDetailActivity.class.getName(), thread.getComponent().getClassName());
		// The tid comes from the pressed thread's own data, so a position-based lookup would not
		// give 901.
		assertEquals("901", thread.getStringExtra("tid"));
	}

	/** Pulled down, the board reads its first page again and shows it in place of the list it had. */
	@Test
	public void boardPulledDownReloadsItsFirstPage() throws Exception {
		Activity board = host.openLink(BOARD);
		settle();
		PullToRefreshListView pull = (PullToRefreshListView) board.findViewById(R.id.activity_common_refresh_listview_layout_lv);
		// Cleared so the assertSent below can only match the request the pull makes, not the one
		// from opening the board.
		host.requests.setLength(0);
		// Dragged by the list's full height, far enough down to start a refresh.
		StartJobsTest.drag(pull, pull.getHeight());
		settle();
		host.assertSent("/zlzs/v7/med/threadlist", "uid=42&fid=41&filter=tid&limit=20&page=1");
		// The wrapped adapter leaves out header and footer rows; 2 threads, not 4, shows the
		// reloaded page replaced the list rather than being added to it.
		assertEquals(2, ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter().getCount());
	}

	/** A sort picked from the title's list asks for that order (只看精华: digest, as the board has digests); a thread type
	 * tab asks for that type's threads. */
	@Test
	public void boardSortAndTypeTabAskForTheirThreads() throws Exception {
		Activity board = host.openLink(BOARD);
		settle();
		press(board, R.id.title_tv_text);
		ListView sorts = (ListView) board.findViewById(R.id.view_luntan_list_pop_layout_lv);
		assertEquals(View.VISIBLE, sorts.getVisibility());
		// Checked first so that pressing position 2 surely picks the digest sort.
		assertEquals("只看精华", sorts.getAdapter().getItem(2));
		sorts.performItemClick(null, 2, 2);
		settle();
		// A new sort starts again at page 1.
		host.assertSent("/zlzs/v7/med/threadlist", "uid=42&fid=41&filter=digest&limit=20&page=1");
		PictureSelectTest.findText(board.getWindow().getDecorView(), "指南解读").performClick();
		settle();
		// A type tab sends filter=type with its typeid and also starts again at page 1.
		host.assertSent("/zlzs/v7/med/threadlist", "uid=42&fid=41&filter=type&typeid=4&limit=20&page=1");
	}

	/** The board's collect button adds it to the collection, pressed again removes it. */
	@Test
	public void boardCollectedAndUncollected() throws Exception {
		Activity board = host.openLink(BOARD);
		settle();
		press(board, R.id.view_luntan_list_header_layout_collect_btn);
		settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(board).contains("已收藏"));
		press(board, R.id.view_luntan_list_header_layout_collect_btn);
		settle();
		assertTrue(texts(board).contains("未收藏"));
		// (?s) lets . cross newlines, so add then remove must appear as two consecutive log lines,
		// in that order, anywhere in the log.
		assertTrue(host.requests.toString().matches("(?s).*/zlzs/v7/med/collect uid=42&action=add&fid=41\n"
				+ "/zlzs/v7/med/collect uid=42&action=remove&fid=41\n.*"));
	}

	/** The board's advert (/v7/med/advertise) is shown above it; a thread's advert pressed opens that thread. */
	@Test
	public void boardAdvertOpensItsThread() throws Exception {
		// One advert of type 1 whose target, 905, is the thread id the press must open.
		host.overrides.put("/zlzs/v7/med/advertise", "{\"code\":200,\"msg\":\"\",\"data\":[{\"type\":1,\"target\":\"905\","
				+ "\"title\":\"新版高血压指南\",\"img\":\"\"}]}");
		Activity board = host.openLink(BOARD);
		settle();
		host.assertSent("/zlzs/v7/med/advertise", "uid=42&sort=1");
		ViewPager ads = (ViewPager) board.findViewById(R.id.view_luntan_list_header_title_viewpager);
		assertEquals(View.VISIBLE, board.findViewById(R.id.view_luntan_list_header_layout_lht_rl).getVisibility());
		Thread.sleep(550);
		// Child 0 is the only advert page.
		ads.getChildAt(0).performClick();
		Intent thread = host.nextActivity();
		assertEquals(LuntanDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("905", thread.getStringExtra("tid"));
	}

	/** The thread page loads /v7/med/web_threads; once the page reports the thread, its bottom bar collects it, opens
	 * the reply screen on it and the share panel. */
	@Test
	public void threadPageCollectsRepliesAndShares() throws Exception {
		Activity page = openThread("901");
		WebView web = webView(page);
		// \\? escapes the query's ? in the regex; the page is asked for with uid, tid and textsize
		// 3.
		assertTrue(web.getUrl(), web.getUrl().matches(".*/zlzs/v7/med/web_threads\\?uid=42&tid=901&textsize=3"));
		// The bottom bar stays hidden until the page's script reports the thread through
		// setArticleInfo.
		assertEquals(View.GONE, page.findViewById(R.id.activity_common_detail_webview_fragment_bottom_layout).getVisibility());
		script(web, "setArticleInfo", "房颤抗凝的新指南", "李医生", "0");
		assertEquals(View.VISIBLE, page.findViewById(R.id.activity_common_detail_webview_fragment_bottom_layout).getVisibility());

		press(page, R.id.activity_common_detail_webview_fragment_bottom_ibtn_collect);
		settle();
		host.assertSent("/zlzs/v7/med/collect", "uid=42&tid=901&action=add");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		press(page, R.id.activity_common_detail_webview_fragment_bottom_tv_reply);
		Intent reply = shadowOf(page).getNextStartedActivity();
		assertEquals(LuntanReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("901", reply.getStringExtra("tid"));
		// The default 0 makes a missing floor extra fail; 1 is the thread's own floor.
		assertEquals(1, reply.getIntExtra("floor", 0));

		press(page, R.id.activity_common_detail_webview_fragment_bottom_ibtn_share);
		// The share panel is a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A collect that can't reach the server says so and leaves the thread uncollected; pressed again it collects. */
	@Test
	public void threadCollectWithoutNetworkSaysSoAndCanBeRetried() throws Exception {
		Activity page = openThread("901");
		script(webView(page), "setArticleInfo", "房颤抗凝的新指南", "李医生", "0");
		// Kept so the retry below can reach the test server again.
		String server = System.getProperty("zlzs.api.base");
		System.setProperty("zlzs.api.base", "http://127.0.0.1:1"); // nothing listens there
		press(page, R.id.activity_common_detail_webview_fragment_bottom_ibtn_collect);
		settle();
		// A collect that cannot connect shows net_connect_bad.
		assertEquals(page.getString(R.string.net_connect_bad), ShadowToast.getTextOfLatestToast());
		System.setProperty("zlzs.api.base", server);
		press(page, R.id.activity_common_detail_webview_fragment_bottom_ibtn_collect);
		settle();
		// The retry sends action=add again, which shows the failed try left the thread
		// uncollected.
		host.assertSent("/zlzs/v7/med/collect", "uid=42&tid=901&action=add");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	/** A picture pressed in the thread page opens the image browser on that picture; a tap on it closes the browser. */
	@Test
	public void threadPicturesBrowsedFromThePicturePressed() throws Exception {
		Activity page = openThread("901");
		script(webView(page), "viewPicture", "b.jpg", "https://img.forum.example/a.jpg,https://img.forum.example/b.jpg");
		Intent open = host.nextActivity();
		assertEquals(BrowseImgActivity.class.getName(), open.getComponent().getClassName());
		// The second argument is split on commas, keeping the order.
		assertEquals(Arrays.asList("https://img.forum.example/a.jpg", "https://img.forum.example/b.jpg"), open.getStringArrayListExtra("img"));
		Activity browser = Robolectric.buildActivity(BrowseImgActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) browser.findViewById(R.id.activity_browsimg_layout_vp);
		assertEquals(2, pager.getAdapter().getCount());
		// b.jpg is the second picture, so the browser opens on item 1.
		assertEquals(1, pager.getCurrentItem());
		Thread.sleep(550);
		((FragmentActivity) browser).getSupportFragmentManager().getFragments().get(1).getView().performClick();
		assertTrue(browser.isFinishing());
	}

	/** The page's links open the board and the thread they name; its author's name opens that doctor's home page. */
	@Test
	public void threadPageLinksOpenTheBoardTheThreadAndTheAuthor() throws Exception {
		Activity page = openThread("901");
		WebView web = webView(page);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zlzs://bbs/forum/41"));
		Intent board = host.nextActivity();
		assertEquals("com.ts.zlzs.apps.luntan.activity.LunTanListActivity", board.getComponent().getClassName());
		assertEquals("41", board.getStringExtra("fid"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zlzs://bbs/tiezi/903"));
		Intent thread = host.nextActivity();
		assertEquals(LuntanDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("903", thread.getStringExtra("tid"));
		// The author's id 7 goes to the home page as its fid extra.
		script(web, "goPersonalPage", "7");
		Intent author = host.nextActivity();
		assertEquals("com.ts.zlzs.apps.account.activity.OtherPersonalCenterActivity", author.getComponent().getClassName());
		assertEquals("7", author.getStringExtra("fid"));
	}

	private Activity openThread(String tid) {
		Intent open = new Intent(host.app, LuntanDetailActivity.class).putExtra("tid", tid);
		// setup() takes the activity through create, start and resume, so the fragment and its
		// WebView exist on return.
		return Robolectric.buildActivity(LuntanDetailActivity.class, open).setup().get();
	}

	/**
	 * The fragment's root view is the WebView itself; any other root would fail this cast.
	 */
	private static WebView webView(Activity page) {
		return (WebView) ((FragmentActivity) page).getSupportFragmentManager()
				.findFragmentById(R.id.activity_common_detail_webview_fragment_fragment).getView();
	}

	/** The page's script calls the app's "DiCeng" interface. */
	private static void script(WebView web, String name, String... args) throws Exception {
		Object diCeng = shadowOf(web).getJavascriptInterface("DiCeng");
		// Every script argument is a String, so the method is looked up by name and that many
		// String parameters.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = diCeng.getClass().getMethod(name, types);
		// Lets the call through even if the interface's class is not public.
		method.setAccessible(true);
		method.invoke(diCeng, (Object[]) args);
		// Runs whatever the interface posted to the main thread before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the list row showing this text, as a user taps it. */
	private static void pressRow(Activity activity, String text) throws InterruptedException {
		Thread.sleep(550);
		View view = PictureSelectTest.findText(activity.getWindow().getDecorView(), text);
		// Climbs from the text to the row that is the ListView's direct child, since
		// getPositionForView works on rows; if no ListView is above the text, the climb ends in a
		// failed cast.
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		ListView list = (ListView) view.getParent();
		// The position counts header rows, as performItemClick expects.
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
