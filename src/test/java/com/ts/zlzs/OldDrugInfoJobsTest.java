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

import java.io.File;

import static com.ts.zlzs.OldDrugPackJobsTest.listed;
import static com.ts.zlzs.OldDrugPackJobsTest.tapRow;
import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The jobs of the old version's part 4 on the drug categories, the guides and the drug information, from their screens. */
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
		db.execSQL("insert into sort values (1, 59, '解表药', 1), (11, 59, '发散风寒药', 2), (12, 59, '发散风热药', 2)");
		db.execSQL("create table medicine (mid integer, sid integer, letter text, itemname text, truename text, attending text, company text)");
		db.execSQL("insert into medicine values (7, 11, 'M', '麻黄', '麻黄', ?, ?), (8, 12, 'B', '薄荷', '薄荷', '', '')",
				new Object[]{DataDecoder.encode("风寒感冒"), DataDecoder.encode("")});
		db.close();
		Activity sorts = host.openLink("com.ts.zlzs.apps.yongyao.activity.MedicateSortTabActivity&type=2=Int");
		settle();
		assertTrue(texts(sorts), texts(sorts).contains(sorts.getString(R.string.chinese_medicine)) && texts(sorts).contains("解表药"));
		tapRow(sorts, R.id.fragment_medicate_expalnd_sort_elv, 0);
		assertTrue(texts(sorts), texts(sorts).contains("发散风寒药") && texts(sorts).contains("发散风热药"));
		tapRow(sorts, R.id.fragment_medicate_expalnd_sort_elv, 1);
		Intent open = host.nextActivity();
		assertEquals("11", open.getStringExtra("medicine_list_id"));
		Activity drugs = Robolectric.buildActivity(MedicateIndexListActivity.class, open).setup().get();
		listed(drugs);
		String shown = texts(drugs);
		assertTrue(shown, shown.contains("发散风寒药") && shown.contains("麻黄") && !shown.contains("薄荷"));
	}

	/** The guide classes from the guide pack: the tapped class lists its own guides; a typed title finds only its matches. */
	@Test
	public void guideListOpensTheTappedClassesGuides() throws Exception {
		SQLiteDatabase db = newPack(4);
		db.execSQL("create table sort (sid integer, name text)");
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
		assertEquals("心血管", open.getStringExtra("title"));
		Activity list = Robolectric.buildActivity(MedicateIndexListActivity.class, open).setup().get();
		listed(list);
		assertTrue(texts(list), texts(list).contains("房颤抗凝指南") && !texts(list).contains("哮喘防治指南"));

		type(guides, R.id.view_search_etv_keywords, "哮喘");
		press(guides, R.id.view_search_btn_search);
		Activity found = Robolectric.buildActivity(MedicateIndexListActivity.class, host.nextActivity()).setup().get();
		listed(found);
		assertTrue(texts(found), texts(found).contains("哮喘防治指南") && !texts(found).contains("房颤抗凝指南"));
	}
}
