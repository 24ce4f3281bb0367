/*
 * Covers the drug board's post lists and the favourites through the shared StartJobsTest fixture,
 * which logs in and serves replies. A test puts a posts() reply into overrides before opening a
 * screen or switching kind, so the title shown tells which reply the screen used. pick() drives
 * the title's popup menu, where the item id chooses the kind sent as type in the request. The last
 * test uses a local drug pack from OldDrugPackJobsTest, which tearDown closes after each test. It
 * confirms a delete on a separately built hint screen and feeds that screen's result back by hand.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.ts.zlzs.apps.yongyao.activity.DrugArticleEditActivity;
import com.ts.zlzs.apps.yongyao.activity.MedicateFavoriteListActivity;
import com.ts.zlzs.database.CollectDao;
import com.ts.zlzs.ui.index.download.CommonHintActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the old version about favourites and drug posts (MedicateFavorite*, MedicateMine*, MedicatePublish), from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OldDrugFavoritesJobsTest {

	/**
	 * The fixture; this class calls its setUp and tearDown from its own methods.
	 */
	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		host.setUp();
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		// The drug pack is closed before the fixture is torn down. This runs after every test,
		// including those that never opened the pack.
		OldDrugPackJobsTest.closePeiwuPack();
		host.tearDown();
	}

	/**
	 * Builds a one-post list reply that always has tid 71; only the title changes between uses.
	 */
	private static String posts(String title) {
		return "{\"code\":200,\"msg\":\"\",\"data\":[{\"tid\":\"71\",\"title\":\"" + title + "\",\"author\":\"张医生\","
				+ "\"dateline\":\"1700000000\",\"forumname\":\"用药\",\"replies\":\"3\"}]}";
	}

	/** Picks item {@code id} of the title's kind menu, as a user taps it. */
	private void pick(Activity screen, int id) throws InterruptedException {
		press(screen, R.id.activity_medicate_publish_title_tv);
		// The menu is a PopupWindow, taken from the application's shadow as the latest one shown.
		PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// A 550 ms real-time pause before the menu item is clicked.
		Thread.sleep(550);
		menu.getContentView().findViewById(id).performClick();
		// This runs the main-thread work the click queued, then lets the reload finish.
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	/** My posts: the first kind (purchase, type 3) is listed; the title's menu switches to marketing (type 4) and lists those; a post opens its page. */
	@Test
	public void myPostsListTheKindChosenInTheTitleMenu() throws Exception {
		// Set before opening, so the very first load gets this post.
		host.overrides.put("/zlzs/v7/drug/mythreads", posts("求购阿莫西林胶囊"));
		Activity mine = host.openLink("com.ts.zlzs.apps.yongyao.activity.MedicatePublishActivity");
		settle();
		String shown = texts(mine);
		assertTrue(shown, shown.contains("求购阿莫西林胶囊") && shown.contains(mine.getString(R.string.medicate_publish_caigou)));
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/mythreads uid=42&type=3&page=1"));
		host.overrides.put("/zlzs/v7/drug/mythreads", posts("头孢克肟片区域代理"));
		// Menu item 2 switches to marketing: the list reloads with type=4 and shows only the new
		// override's post.
		pick(mine, 2);
		shown = texts(mine);
		assertTrue(shown, shown.contains("头孢克肟片区域代理") && !shown.contains("求购阿莫西林胶囊")
				&& shown.contains(mine.getString(R.string.medicate_publish_yingxiao)));
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/mythreads uid=42&type=4&page=1"));
		android.widget.ListView rows = ((com.ts.zlzs.view.pulltorefresh.PullToRefreshListView) mine
				.findViewById(R.id.fragment_luntan_list_listview)).getRefreshableView();
		// The header rows are skipped so the click lands on the first post; the position counts
		// the headers and the id is 0.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, 0);
		Intent post = host.nextActivity();
		assertEquals("com.ts.zlzs.apps.yongyao.activity.MedicateInfoDetailActivity", post.getComponent().getClassName());
		assertEquals("71", post.getStringExtra("tid"));
		// type arrives as the String "4", the kind picked in the menu rather than the first kind.
		assertEquals("4", post.getStringExtra("type"));
	}

	/** A board of one kind (purchase) lists all its posts, and its publish button opens the editor for that kind. */
	@Test
	public void aKindsBoardListsItsPostsAndPublishesThatKind() throws Exception {
		host.overrides.put("/zlzs/v7/drug/threadlist", posts("求购注射用头孢曲松钠"));
		// Link extras take the form name=value=Type. appointType=3 fixes the board to purchase, so
		// the screen requests threadlist instead of mythreads.
		Activity board = host.openLink("com.ts.zlzs.apps.yongyao.activity.MedicatePublishActivity&appointType=3=Int&titleName=药品采购=String");
		settle();
		String shown = texts(board);
		assertTrue(shown, shown.contains("药品采购") && shown.contains("求购注射用头孢曲松钠"));
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/threadlist uid=42&type=3&page=1"));
		press(board, R.id.activity_medicate_publish_title_btn_right);
		Intent edit = host.nextActivity();
		assertEquals(DrugArticleEditActivity.class.getName(), edit.getComponent().getClassName());
		// The editor gets the board's kind as an int extra, unlike the String type a post page
		// gets.
		assertEquals(3, edit.getIntExtra("type", 0));
	}

	/** My favourites: collected purchase posts first; the menu's fifth item lists the collected drugs (type 9). */
	@Test
	public void myFavouritesListTheCollectedPostsAndDrugs() throws Exception {
		host.overrides.put("/zlzs/v7/drug/mycollect", posts("求购阿莫西林胶囊"));
		Activity favourites = host.openLink("com.ts.zlzs.apps.yongyao.activity.MedicateMineFavoriteActivity");
		settle();
		assertTrue(texts(favourites), texts(favourites).contains("求购阿莫西林胶囊"));
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/mycollect uid=42&type=3&page=1"));
		host.overrides.put("/zlzs/v7/drug/mycollect", posts("阿司匹林肠溶片"));
		// Menu item 5 lists the collected drugs, requested with type=9.
		pick(favourites, 5);
		String shown = texts(favourites);
		assertTrue(shown, shown.contains("阿司匹林肠溶片") && shown.contains(favourites.getString(R.string.medicate_favorite_yaopin)));
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/mycollect uid=42&type=9&page=1"));
	}

	/** A drug added to the favourites from its page is listed under its kind and opens its page; edited, it is removed. */
	@Test
	public void aFavouriteIsAddedListedOpenedAndRemoved() throws Exception {
		// Creates the drug pack from which the detail page reads medicine 1.
		OldDrugPackJobsTest.peiwuPack();
		Activity detail = host.openLink("com.ts.zlzs.apps.yongyao.activity.PeiwuDetailActivity&medicine_id=1=String&title=青霉素G=String");
		settle();
		press(detail, R.id.title_tv_right);
		Activity centre = host.openLink("com.ts.zlzs.apps.yongyao.activity.MedicateFavoriteActivity");
		press(centre, R.id.activity_medicate_favorite_layout_peiwu_tv);
		// The list screen is built from the Intent the favourites centre started.
		Activity list = Robolectric.buildActivity(MedicateFavoriteListActivity.class, host.nextActivity()).setup().get();
		settle();
		String shown = texts(list);
		assertTrue(shown, shown.contains(list.getString(R.string.yongyao_peiwu)) && shown.contains("青霉素G"));
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.activity_common_delete_list_lv);
		// Opening the first favourite passes its medicine_id "1" back to the detail page.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent open = host.nextActivity();
		assertEquals("com.ts.zlzs.apps.yongyao.activity.PeiwuDetailActivity", open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("medicine_id"));

		press(list, R.id.title_tv_right); // 编辑
		Thread.sleep(550);
		// Ticks the first row's checkbox, after the same 550 ms pause used for the menu.
		rows.getChildAt(0).findViewById(R.id.adapter_medicate_favorite_item_cb).performClick();
		press(list, R.id.activity_common_delete_list_btn_layout);
		Intent confirm = host.nextActivity();
		// Deleting asks for confirmation on CommonHintActivity. The test builds that screen,
		// answers yes, and hands its result to the list with receiveResult, because the two
		// screens were built separately.
		Activity hint = Robolectric.buildActivity(CommonHintActivity.class, confirm).setup().get();
		press(hint, R.id.act_common_hint_yes);
		shadowOf(list).receiveResult(confirm, shadowOf(hint).getResultCode(), shadowOf(hint).getResultIntent());
		settle();
		// The entry for drug "1", user "42" and kind 4 is gone from CollectDao, and the list no
		// longer shows the drug.
		assertFalse(CollectDao.getInstance(host.app).isCollect("1", "42", 4));
		assertFalse(texts(list), texts(list).contains("青霉素G"));
	}
}
