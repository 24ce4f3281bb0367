/*
 * Checks the drug categories, the guides and the drug-post pages through the StartJobsTest
 * fixture. Tests that read local packs first write a small SQLite pack with newPack, at the path
 * the app uses for that pack type. They then open the screen by link and follow the Intent it
 * starts into a MedicateIndexListActivity built by hand. The post tests instead check the requests
 * logged for /zlzs/v7/drug/show and /zlzs/v7/drug/collect and the texts shown; one uses an
 * override whose reply total drives the paging. Row taps and the waits for sorted lists come from
 * OldDrugPackJobsTest.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.ixvivel.libs.codec.DataDecoder;
import com.ts.zlzs.apps.yongyao.activity.MedicateIndexListActivity;
import com.ts.zlzs.download.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.ts.zlzs.OldDrugPackJobsTest.listed;
import static com.ts.zlzs.OldDrugPackJobsTest.tapRow;
import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The jobs of the old version on the drug categories, the guides and the drug information, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OldDrugInfoJobsTest {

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

	/** A small pack where the download centre unpacks it. */
	private static SQLiteDatabase newPack(int type) {
		// getDBPath(type) names the pack's file. The old file is deleted and its folder created,
		// so each test starts from an empty database. The caller fills and closes it before a
		// screen opens it.
		File file = new File(StorageUtils.getDBPath(type));
		file.getParentFile().mkdirs();
		file.delete();
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	/** The Chinese-drug categories: a class opens to its sub-classes, a sub-class lists its drugs. */
	@Test
	public void sortTabListsTheClassesAndASubClassItsDrugs() throws Exception {
		SQLiteDatabase db = newPack(2);
		db.execSQL("create table sort (sid integer, pid integer, name text, level integer)");
		// Class 1 has level 1, and 11 and 12 have level 2. Drug 7 belongs to 11 and drug 8 to 12.
		db.execSQL("insert into sort values (1, 59, '解表药', 1), (11, 59, '发散风寒药', 2), (12, 59, '发散风热药', 2)");
		db.execSQL("create table medicine (mid integer, sid integer, letter text, itemname text, truename text, attending text, company text)");
		// attending and company are stored through DataDecoder.encode, the empty value included,
		// while the other columns stay plain.
		db.execSQL("insert into medicine values (7, 11, 'M', '麻黄', '麻黄', ?, ?), (8, 12, 'B', '薄荷', '薄荷', '', '')",
				new Object[]{DataDecoder.encode("风寒感冒"), DataDecoder.encode("")});
		db.close();
		// type=2 opens the same pack type that newPack(2) wrote.
		Activity sorts = host.openLink("com.ts.zlzs.apps.yongyao.activity.MedicateSortTabActivity&type=2=Int");
		settle();
		assertTrue(texts(sorts), texts(sorts).contains(sorts.getString(R.string.chinese_medicine)) && texts(sorts).contains("解表药"));
		// Row 0 opens the first class. Row 1 is then its first sub-class, 11, and only that
		// sub-class's drugs are listed.
		tapRow(sorts, R.id.fragment_medicate_expalnd_sort_elv, 0);
		assertTrue(texts(sorts), texts(sorts).contains("发散风寒药") && texts(sorts).contains("发散风热药"));
		tapRow(sorts, R.id.fragment_medicate_expalnd_sort_elv, 1);
		Intent open = host.nextActivity();
		assertEquals("11", open.getStringExtra("medicine_list_id"));
		Activity drugs = Robolectric.buildActivity(MedicateIndexListActivity.class, open).setup().get();
		// Waits for the list to fill before reading it.
		listed(drugs);
		String shown = texts(drugs);
		assertTrue(shown, shown.contains("发散风寒药") && shown.contains("麻黄") && !shown.contains("薄荷"));
	}

	/** The guide classes from the guide pack: the tapped class lists its own guides; a typed title finds only its matches. */
	@Test
	public void guideListOpensTheTappedClassesGuides() throws Exception {
		SQLiteDatabase db = newPack(4);
		db.execSQL("create table sort (sid integer, name text)");
		// Guide 31 belongs to class 3 and guide 51 to class 5, so each class lists one guide.
		db.execSQL("insert into sort values (3, '心血管'), (5, '呼吸')");
		db.execSQL("create table guide (gid integer, sid integer, title text, authors text, publishdate text)");
		db.execSQL("insert into guide values (31, 3, '房颤抗凝指南', ?, '2015'), (51, 5, '哮喘防治指南', ?, '2016')",
				new Object[]{DataDecoder.encode("中华医学会"), DataDecoder.encode("中华医学会")});
		db.close();
		Activity guides = host.openLink("com.ts.zlzs.apps.yongyao.activity.MedicateGuideListActivity");
		settle();
		assertTrue(texts(guides), texts(guides).contains("心血管") && texts(guides).contains("呼吸"));
		tapRow(guides, R.id.activity_guide_sort_lv, 0);
		Intent open = host.nextActivity();
		// The tapped class's name becomes the list's title extra.
		assertEquals("心血管", open.getStringExtra("title"));
		Activity list = Robolectric.buildActivity(MedicateIndexListActivity.class, open).setup().get();
		listed(list);
		assertTrue(texts(list), texts(list).contains("房颤抗凝指南") && !texts(list).contains("哮喘防治指南"));

		// This is typed on the guide screen, which is still open under the list; its search opens
		// a second index list.
		type(guides, R.id.view_search_etv_keywords, "哮喘");
		press(guides, R.id.view_search_btn_search);
		Activity found = Robolectric.buildActivity(MedicateIndexListActivity.class, host.nextActivity()).setup().get();
		listed(found);
		assertTrue(texts(found), texts(found).contains("哮喘防治指南") && !texts(found).contains("房颤抗凝指南"));
	}

	/** A drug-purchase post opened from a link: /v7/drug/show for its id, the post and its replies shown; collecting it and taking it back. */
	@Test
	public void drugInfoShowsThePostAndTogglesTheCollection() throws Exception {
		Activity info = host.openLink("com.ts.zlzs.apps.yongyao.activity.MedicateInfoDetailActivity&tid=88=String&type=3=String");
		settle();
		// tid 88 is sent as fid, with ascending order, page 1 and 20 per page. Type 3 gives the
		// purchase board's title.
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/show uid=42&fid=88&orderby=asc&page=1&limit=20"));
		String shown = texts(info);
		assertTrue(shown, shown.contains("药品采购") && shown.contains("阿莫西林胶囊到货") && shown.contains("心内科需要两盒。")
				&& shown.contains("收藏"));
		press(info, R.id.adapter_common_luntan_page_detail_collect_btn);
		settle();
		// The collect call carries the post id as fids and the kind from the type extra, and the
		// button then reads as collected.
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/collect uid=42&fids=88&type=3&action=add"));
		assertEquals(info.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
		assertTrue(texts(info), texts(info).contains("已收藏"));
		press(info, R.id.adapter_common_luntan_page_detail_collect_btn);
		settle();
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/collect uid=42&fids=88&type=3&action=remove"));
		assertEquals(info.getString(R.string.collect_cancel_success), ShadowToast.getTextOfLatestToast());
	}

	/** Replies come 20 a page after the post: 22 floors make two pages, the next page and the newest-first order are asked for. */
	@Test
	public void drugInfoPagesTheRepliesAndTurnsTheOrder() throws Exception {
		// collect "1" marks the post as collected from the start. total "22" with an empty reply
		// list still calls for two pages.
		host.overrides.put("/zlzs/v7/drug/show", "{\"code\":200,\"msg\":\"\",\"data\":{\"collect\":\"1\",\"total\":\"22\","
				+ "\"topic\":{\"tid\":\"88\",\"authorid\":\"7\",\"author\":\"王药师\",\"title\":\"阿莫西林胶囊到货\"},\"replies\":[]}}");
		Activity info = host.openLink("com.ts.zlzs.apps.yongyao.activity.MedicateInfoDetailActivity&tid=88=String&type=1=String");
		settle();
		String shown = texts(info);
		// Type 1 shows a different board title. 22 replies at 20 per page give 1/2, since 22/20
		// rounds up to 2.
		assertTrue(shown, shown.contains("用药快讯") && shown.contains("1/2") && shown.contains("已收藏"));
		press(info, R.id.activity_common_page_btn_next);
		settle();
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/show uid=42&fid=88&orderby=asc&page=2&limit=20"));
		assertTrue(texts(info), texts(info).contains("2/2"));
		// The test returns to page 1 before switching the order, so the newest-first request asks
		// for page 1.
		press(info, R.id.activity_common_page_btn_prev);
		settle();
		press(info, R.id.adapter_common_luntan_page_detail_new);
		settle();
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/show uid=42&fid=88&orderby=desc&page=1&limit=20"));
	}
}
