package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.ts.zlzs.database.CollectDao;
import com.ts.zlzs.apps.yongyao.activity.MedicateDrugDetailActivity;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.DrugDetail;
import com.ts.zlzs.ui.index.datapack.database.PeiwuDatabase;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs of the old version (apps/yongyao: the old drug-pack screens), from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OldDrugPackJobsTest {

	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		host.setUp();
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		closePeiwuPack();
		host.tearDown();
	}

	/** The pack reader keeps its database open in a static instance, across tests: closed, it opens the pack there now. */
	static void closePeiwuPack() throws Exception {
		// The field is found by name, so renaming it in PeiwuDatabase fails here at runtime with
		// NoSuchFieldException.
		java.lang.reflect.Field open = PeiwuDatabase.class.getDeclaredField("database");
		open.setAccessible(true);
		// The field is null when the pack was never opened; only an open database is closed.
		if (open.get(PeiwuDatabase.getInstance()) != null) {
			((SQLiteDatabase) open.get(PeiwuDatabase.getInstance())).close();
		}
	}

	/** An interaction opened from a link asks /v7/drug/interactshow for its id and shows the three parts. */
	@Test
	public void interactionDetailShowsTheAnsweredParts() throws Exception {
		// thirdContent is empty, so the third part shows no_related_data.
		host.overrides.put("/zlzs/v7/drug/interactshow", "{\"code\":200,\"msg\":\"\",\"data\":{\"firstHeading\":\"华法林 + 阿司匹林\","
				+ "\"firstContent\":\"出血风险增加\",\"secondContent\":\"抑制血小板聚集\",\"thirdContent\":\"\"}}");
		Activity detail = host.openLink("com.ts.zlzs.apps.yongyao.activity.ComponentInteractDetailActivity&aid=31=String&title=华法林=String");
		settle();
		// Only the path is checked here, not its parameters.
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/interactshow"));
		String shown = texts(detail);
		assertTrue(shown, shown.contains("华法林 + 阿司匹林") && shown.contains("出血风险增加") && shown.contains("抑制血小板聚集")
				&& shown.contains(detail.getString(R.string.no_related_data)));
	}

	/** A small incompatibility pack (type 3) where the download centre unpacks it: 青霉素 G, forbidden with 维生素C. */
	static void peiwuPack() throws Exception {
		// The handle from an earlier test is closed before its file is deleted underneath it.
		closePeiwuPack();
		File file = new File(StorageUtils.getDBPath(3));
		file.getParentFile().mkdirs();
		// create table fails on an existing table, so the old file goes first.
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table Medicine_Class (_id integer, Title text)");
		db.execSQL("insert into Medicine_Class values (1, '抗生素')");
		db.execSQL("create table medicine (_id integer, Pid integer, Name_cn text, Anothername_cn text, Name_en text, PH text, Pinyin text)");
		// Pinyin qmsg sorts before wssc, which gives the A-Z order 青霉素G, 维生素C that the browse test
		// asserts.
		db.execSQL("insert into medicine values (1, 1, '青霉素G', '苄青霉素', 'Penicillin G', 'pH 6.0-7.5', 'qmsg'), (2, 1, '维生素C', '', 'Vitamin C', '', 'wssc')");
		db.execSQL("create table medicine_guide (_id integer, Use text, ADR text, Instructions text)");
		// ADR is filled, so the detail shows the adverse-reaction section.
		db.execSQL("insert into medicine_guide values (1, '静脉滴注', '过敏反应', '')");
		db.execSQL("create table Compatibility (Pid integer, InterId integer)");
		db.execSQL("create table Interdiction (Pid integer, InterId integer)");
		// Compatibility stays empty and Interdiction has drug 1 with drug 2. So the detail shows
		// the forbidden group and no compatible group.
		db.execSQL("insert into Interdiction values (1, 2)");
		db.close();
	}

	/** A drug's incompatibilities from the pack, grouped; the title button adds it to the favourites and removes it again. */
	@Test
	public void peiwuDetailShowsTheGroupsAndTogglesTheFavourite() throws Exception {
		peiwuPack();
		Activity detail = host.openLink("com.ts.zlzs.apps.yongyao.activity.PeiwuDetailActivity&medicine_id=1=String&title=青霉素G=String");
		settle();
		String shown = texts(detail);
		assertTrue(shown, shown.contains("青霉素G") && shown.contains("Penicillin G") && shown.contains("苄青霉素")
				&& shown.contains(detail.getString(R.string.peiwu_forbid)) && shown.contains(detail.getString(R.string.peiwu_adverse_reaction))
				&& !shown.contains(detail.getString(R.string.peiwu_ok)));
		press(detail, R.id.title_tv_right);
		assertEquals(detail.getString(R.string.title_favorite_suceess), ShadowToast.getTextOfLatestToast());
		// Favourites are keyed by item "1", user "42" and kind 4.
		assertTrue(CollectDao.getInstance(host.app).isCollect("1", "42", 4));
		press(detail, R.id.title_tv_right);
		assertEquals(detail.getString(R.string.title_favorite_cancle), ShadowToast.getTextOfLatestToast());
		assertFalse(CollectDao.getInstance(host.app).isCollect("1", "42", 4));
	}

	/** A drug's monograph handed over from the pack: the filled sections are listed under their labels, empty ones left out. */
	@Test
	public void drugMonographListsTheFilledSections() throws Exception {
		// No pack is needed here: the whole DrugDetail travels in the "drugbean" extra.
		DrugDetail drug = new DrugDetail();
		drug.itemname = "阿莫西林胶囊";
		drug.truename = "阿莫西林";
		drug.usage = "一次0.5g，每6～8小时1次";
		Activity monograph = Robolectric.buildActivity(MedicateDrugDetailActivity.class,
				new Intent(host.app, MedicateDrugDetailActivity.class).putExtra("drugbean", drug)).setup().get();
		String shown = texts(monograph);
		// truename is shown after the 【通用名称】 label. taboo is never set, so its label is left out.
		assertTrue(shown, shown.contains("阿莫西林胶囊") && shown.contains("【通用名称】阿莫西林")
				&& shown.contains(monograph.getString(R.string.drug_detail_usage)) && shown.contains("一次0.5g，每6～8小时1次")
				&& !shown.contains(monograph.getString(R.string.drug_detail_taboo)));
	}

	/** A drug news post: an empty title and a short text are refused; a good post is sent with the typed values. */
	@Test
	public void drugArticleRefusesEmptyFieldsAndSendsThePost() throws Exception {
		Activity edit = host.openLink("com.ts.zlzs.apps.yongyao.activity.DrugArticleEditActivity&type=1=Int");
		// Content first and title still empty: the title check fires.
		type(edit, R.id.activity_common_edit_et_content, "阿莫西林胶囊降价");
		press(edit, R.id.title_tv_right);
		assertEquals(edit.getString(R.string.please_input_title), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.activity_common_edit_et_title, "阿莫西林到货");
		press(edit, R.id.title_tv_right);
		// An 8-character content is refused here, while the 40-character one below is accepted.
		assertEquals(edit.getString(R.string.please_input_less_30), ShadowToast.getTextOfLatestToast());
		// Neither refusal sends a request.
		assertFalse(host.requests.toString().contains("infocollect"));
		type(edit, R.id.activity_common_edit_et_content, "阿莫西林胶囊本周到货，每盒二十四粒，欢迎各科室联系药剂科领取，数量有限先到先得。");
		press(edit, R.id.title_tv_right);
		settle();
		String sent = host.requests.toString();
		// The title is percent-encoded as UTF-8, and 阿 encodes as %E9%98%BF.
		assertTrue(sent, sent.contains("/zlzs/v7/drug/infocollect uid=42&") && sent.contains("&title=%E9%98%BF") && sent.contains("&type=1"));
		assertTrue(edit.isFinishing());
	}

	/** Taps row {@code position} of the list {@code id}, as a user does. */
	static void tapRow(Activity activity, int id, int position) throws InterruptedException {
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(id);
		// getChildAt counts only the rows on screen, so the first visible position is subtracted.
		// The row's id comes from the adapter.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Waits while the A-Z list sorts its rows in the background (pinyin, slow on its first use). */
	static void listed(Activity activity) throws InterruptedException {
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.activity_index_slider_list_lv);
		// Up to 100 settle rounds, stopping at the first row. If no row ever appears, the loop
		// just ends and the caller's text checks fail.
		for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
			settle();
		}
	}

	/** Browsing the incompatibility pack: a class lists its drugs A-Z, a drug opens its detail; a typed name lists only its matches. */
	@Test
	public void peiwuClassListsItsDrugsAndASearchItsMatches() throws Exception {
		peiwuPack();
		Activity classes = host.openLink("com.ts.zlzs.apps.yongyao.activity.PeiwujinjiActivity");
		settle();
		assertTrue(texts(classes), texts(classes).contains("抗生素"));
		tapRow(classes, R.id.activity_guide_sort_lv, 0);
		Intent open = host.nextActivity();
		Activity drugs = Robolectric.buildActivity(com.ts.zlzs.apps.yongyao.activity.MedicateIndexListActivity.class, open).setup().get();
		listed(drugs);
		String shown = texts(drugs);
		assertTrue(shown, shown.contains("抗生素") && shown.indexOf("青霉素G") >= 0 && shown.indexOf("青霉素G") < shown.indexOf("维生素C"));
		// Row 0 is 青霉素G, first by pinyin.
		tapRow(drugs, R.id.activity_index_slider_list_lv, 0);
		Intent detail = host.nextActivity();
		assertEquals("com.ts.zlzs.apps.yongyao.activity.PeiwuDetailActivity", detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("medicine_id"));

		// Typed on the class screen, which starts a separate result list.
		type(classes, R.id.view_search_etv_keywords, "维生素");
		press(classes, R.id.view_search_btn_search);
		Activity found = Robolectric.buildActivity(com.ts.zlzs.apps.yongyao.activity.MedicateIndexListActivity.class, host.nextActivity()).setup().get();
		listed(found);
		shown = texts(found);
		assertTrue(shown, shown.contains("维生素C") && !shown.contains("青霉素G"));
	}
}
