package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ts.zlzs.apps.yingyong.activity.ContentDetailActivity;
import com.ts.zlzs.apps.yingyong.activity.ListIndexActivity;
import com.ts.zlzs.database2.UserDataStore;
import com.ts.zlzs.download.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's offline content browser (apps/yingyong ExpandList, ListIndex, content pages), from its screens. */
@RunWith(RobolectricTestRunner.class)
public class OldContentJobsTest {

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

	/**
	 * A small content pack (type 3) where the content pages look for it: a catalogue (asort) of two classes, the first
	 * with two sub-classes, and its articles (acontent) in 【】 sections.
	 */
	private static String contentPack() {
		File file = new File(StorageUtils.getDBPath(), "zlzs_applica_3/zlzs_applica_3.db"); // in the data packs' folder
		file.getParentFile().mkdirs();
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table asort (aid integer, fid integer, fup integer, name text)");
		db.execSQL("insert into asort values (3, 12, 1, '头孢菌素类'), (4, 2, 0, '维生素类'), (2, 11, 1, '青霉素类'), (1, 1, 0, '抗菌药物')");
		db.execSQL("create table acontent (aid integer, fid integer, title text, content text, ext_content text)");
		db.execSQL("insert into acontent values (101, 11, '青霉素G', '【中文名】青霉素G【英文名】Penicillin G【配伍禁忌】忌与维生素C同瓶滴注【分类号】J01', ''),"
				+ " (102, 11, '阿莫西林', '【中文名】阿莫西林【配伍禁忌】无', ''), (103, 12, '头孢曲松', '【中文名】头孢曲松', ''),"
				+ " (201, 2, '维生素C', '【中文名】维生素C【配伍禁忌】忌与青霉素G同瓶滴注', '')");
		db.close();
		return file.getPath();
	}

	private Activity catalogue() throws Exception {
		Activity catalogue = host.openLink("com.ts.zlzs.apps.yingyong.activity.ExpandListActivity&title=配伍禁忌=String"
				+ "&hint=输入药品名称=String&dbName=zlzs_applica_3.db=String&dbType=3=Int&dbPath=" + contentPack() + "=String");
		settle();
		return catalogue;
	}

	/** Taps row {@code position} (a flat position) of the list, as a user does. */
	private static void tap(ListView list, int position) throws InterruptedException {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Waits while an index list sorts its rows in the background (pinyin, slow on its first use). */
	private static void listed(ListView list) throws InterruptedException {
		for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
			settle();
		}
	}

	/**
	 * The catalogue lists the classes with their sub-classes; a sub-class opens its articles A-Z; an article opens
	 * its sections (names in the header, the classification number left out), which the title button adds to the
	 * favourites and takes out again.
	 */
	@Test
	public void catalogueOpensTheIndexListAndAnArticlesSections() throws Exception {
		Activity catalogue = catalogue();
		ExpandableListView groups = catalogue.findViewById(R.id.activity_yingyong_expand_list_lv);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, closed with the catalogue shown
		String shown = texts(catalogue);
		assertTrue(shown, shown.indexOf("抗菌药物") >= 0 && shown.indexOf("抗菌药物") < shown.indexOf("维生素类")
				&& !shown.contains("青霉素类"));
		tap(groups, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)));
		shown = texts(catalogue);
		assertTrue(shown, shown.indexOf("青霉素类") > shown.indexOf("抗菌药物") && shown.indexOf("头孢菌素类") > shown.indexOf("青霉素类"));
		tap(groups, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));

		Intent open = host.nextActivity();
		assertEquals(11, open.getIntExtra("fid", -1));
		Activity index = Robolectric.buildActivity(ListIndexActivity.class, open).setup().get();
		ListView rows = index.findViewById(R.id.activity_yingyong_list_index_lv);
		listed(rows);
		shown = texts(index);
		assertTrue(shown, shown.contains("青霉素类") && shown.indexOf("阿莫西林") >= 0 && shown.indexOf("阿莫西林") < shown.indexOf("青霉素G")
				&& !shown.contains("头孢曲松"));
		tap(rows, 1);

		open = host.nextActivity();
		assertEquals(ContentDetailActivity.class.getName(), open.getComponent().getClassName());
		Activity article = Robolectric.buildActivity(ContentDetailActivity.class, open).setup().get();
		settle();
		ExpandableListView sections = article.findViewById(R.id.activity_yingyong_content_detail_elv);
		tap(sections, sections.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)));
		shown = texts(article);
		assertTrue(shown, shown.contains("青霉素G") && shown.contains("中文名：青霉素G") && shown.contains("英文名：Penicillin G")
				&& shown.contains("配伍禁忌") && shown.contains("忌与维生素C同瓶滴注") && !shown.contains("分类号") && !shown.contains("J01"));

		UserDataStore favourites = UserDataStore.getInstance(host.app);
		press(article, R.id.title_tv_right);
		assertEquals(article.getString(R.string.title_favorite_suceess), ShadowToast.getTextOfLatestToast());
		assertTrue(favourites.checkWhetherHavingFavorited(-1, 101, "zlzs_applica_3.db"));
		press(article, R.id.title_tv_right);
		assertEquals(article.getString(R.string.title_favorite_cancle), ShadowToast.getTextOfLatestToast());
		assertFalse(favourites.checkWhetherHavingFavorited(-1, 101, "zlzs_applica_3.db"));
	}

	/** The catalogue's search opens the search page: an empty keyword is refused, a typed one lists only the matching articles. */
	@Test
	public void searchListsOnlyTheMatchingArticles() throws Exception {
		Activity catalogue = catalogue();
		press(catalogue, R.id.view_search_btn_search);
		Intent open = host.nextActivity();
		Activity search = Robolectric.buildActivity(ListIndexActivity.class, open).setup().get();
		settle();
		press(search, R.id.view_search_btn_search);
		assertEquals("请输入您要搜索的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).getNextStartedActivity());

		type(search, R.id.view_search_etv_keywords, "维生素");
		press(search, R.id.view_search_btn_search);
		ListView found = search.findViewById(R.id.activity_yingyong_list_index_lv_search_result);
		listed(found);
		String shown = texts(search);
		assertTrue(shown, shown.contains("维生素C") && !shown.contains("青霉素G") && !shown.contains("阿莫西林"));
		tap(found, 0);
		open = host.nextActivity();
		assertEquals("201", open.getStringExtra("aid"));
		assertEquals("维生素C", open.getStringExtra("title"));
	}
}
