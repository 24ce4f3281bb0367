package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.ts.zlzs.apps.yikao.activity.ExamContinueTestActivity;
import com.ts.zlzs.apps.yikao.activity.ExamFocalTestActivity;
import com.ts.zlzs.apps.yikao.activity.ExamFocalTestDetailsActivity;
import com.ts.zlzs.apps.yikao.activity.ExamMockDetailsActivity;
import com.ts.zlzs.apps.yikao.activity.ExamMyExamActivity;
import com.ts.zlzs.apps.yikao.activity.ExamMyExamDetailsActivity;
import com.ts.zlzs.apps.yikao.activity.ExamPayActivity;
import com.ts.zlzs.apps.yikao.activity.ExamSearchActivity;
import com.ts.zlzs.apps.yikao.activity.YiKaoActivity;
import com.ts.zlzs.apps.yikao.cachestore.ExamCacheManager;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.apps.yikao.activity.ExamSubmitActivity;
import com.ts.zlzs.apps.yikao.activity.ExamTabActivity;
import com.ts.zlzs.apps.yikao.bean.Question;
import com.ts.zlzs.config.AppCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.type;
import static com.ts.zlzs.StartJobsTest.waitFor;
import static com.ts.zlzs.StartJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's exam preparation (apps/yikao), as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class OldExamJobsTest {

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

	@Test
	public void payOpensThePayPageOnlyWhenLoggedIn() throws Exception {
		// uid and prices are Strings, sort an int. All three reappear in the page URL.
		Intent pay = new Intent().putExtra("uid", "42").putExtra("sort", 7).putExtra("prices", "30");
		Activity page = Robolectric.buildActivity(ExamPayActivity.class, pay).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.activity_webview_webview)).getLastLoadedUrl();
		// The URL is built in uid, sort, prices order against the local server on any port.
		assertTrue(url, url.matches("http://127.0.0.1:\\d+/zlzs/v7/exam/topay\\?uid=42&sort=7&prices=30"));
		// With no user the same intent is refused with a toast, and the page finishes.
		host.app.userInfo = null;
		page = Robolectric.buildActivity(ExamPayActivity.class, pay).setup().get();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void answerCardHandsBackTheQuestionPressedAndSubmitShowsTheScore() throws Exception {
		List<Question> questions = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			questions.add(new Question());
		}
		// The card reads its questions from AppCache.dataCache under "exam_tab", so they are put
		// there before it opens.
		AppCache.dataCache.put("exam_tab", questions);
		Activity card = Robolectric.buildActivity(ExamTabActivity.class, new Intent().putExtra("type", "1")).setup().get();
		GridView grid = card.findViewById(R.id.activity_exam_tab_layout_gv);
		// Lets the grid lay out its three cells, numbered 1 to 3.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(card), texts(card).contains("1\n2\n3\n"));
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		// The third cell hands back the zero-based position 2.
		assertEquals(2, shadowOf(card).getResultIntent().getIntExtra("position", -1));
		assertTrue(card.isFinishing());

		Activity submit = Robolectric.buildActivity(ExamSubmitActivity.class,
				new Intent().putExtra("total", 3).putExtra("error", 1).putExtra("time", 2)).setup().get();
		// 3 questions with 1 wrong is 2/3 correct, shown as 66.67%. time 2 is shown as 2分钟.
		assertTrue(texts(submit), texts(submit).contains("当前试题总数：3道\n做错试题总数：1道\n正确率：66.67%\n答题用时：2分钟\n"));
		press(submit, R.id.view_submit_test_look);
		assertEquals("0", shadowOf(submit).getResultIntent().getStringExtra("type"));
	}

	/** The exam home, opened as README's start opens it: a page's specified_action link. */
	private Activity openExamHome() throws Exception {
		Activity home = host.openLink(YiKaoActivity.class.getName());
		assertEquals(YiKaoActivity.class, home.getClass());
		return home;
	}

	/** The next screen started, opened. */
	private <T extends Activity> T open(Class<T> screen) {
		// Fails here when another screen was started, before anything is built.
		Intent next = host.nextActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** A tiny question bank of exam 7: the zip /v7/exam/downexams answers, with db_exam_7.db (table question). */
	private byte[] examBank() throws Exception {
		// The entry name db_exam_7.db is the name installBank looks up in the zip. The loose file
		// is deleted once zipped.
		File db = new File(host.app.getCacheDir(), "db_exam_7.db");
		SQLiteDatabase bank = SQLiteDatabase.openOrCreateDatabase(db, null);
		bank.execSQL("create table question (id text, sort text, title text, ca text, cb text, cc text, cd text, ce text,"
				+ " cnum text, analysis text, answer text)");
		bank.execSQL("insert into question values ('1', '7', '高血压的诊断标准是', '140/90', '120/80', '160/100', '130/85',"
				+ " '150/95', '5', '诊室血压两次以上 140/90', 'A')");
		bank.execSQL("insert into question values ('2', '7', '心肌梗死最常见的部位是', '前壁', '下壁', '后壁', '侧壁', '右室',"
				+ " '5', '前降支供血的前壁最多', 'A')");
		bank.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// Only the zipped bytes are returned.
			zip.putNextEntry(new ZipEntry("db_exam_7.db"));
			zip.write(Files.readAllBytes(db.toPath()));
			zip.closeEntry();
		}
		db.delete();
		return out.toByteArray();
	}

	/** From the exam home to the focal exams: the list shows the API's exams; a code typed into an exam's row is sent to
	 * /v7/exam/valiedactcode, the bank of the exam it answers downloads and unzips where the practice screens open it,
	 * and 查看 then practises its questions. */
	@Test
	public void findActivateDownloadAndPractiseAnExam() throws Exception {
		// is_download 0 gives the row a code field instead of 查看.
		host.overrides.put("/zlzs/v7/exam/getexam", "{\"code\":200,\"msg\":\"\",\"data\":[{\"sort\":7,\"title\":\"内科学冲刺卷\","
				+ "\"num\":\"2\",\"join_num\":\"12\",\"price\":\"30\",\"is_download\":\"0\"}]}");
		// The answer names exam 7, whose bank is then downloaded.
		host.overrides.put("/zlzs/v7/exam/valiedactcode", "{\"code\":200,\"msg\":\"\",\"data\":\"7\"}");
		host.downloads.put("/zlzs/v7/exam/downexams", examBank());
		new File(StorageUtils.getDBPath(0, 7)).delete(); // the device's storage stays between tests
		Activity home = openExamHome();
		press(home, R.id.activity_driving_test_main_iv02);
		Activity exams = open(ExamFocalTestActivity.class);
		settle();
		host.assertSent("/zlzs/v7/exam/getexam", "dept=1&category=1&page=1&limit=10");
		assertTrue(texts(exams), texts(exams).contains("内科学冲刺卷\n") && texts(exams).contains("共2题"));

		// Opens the row so its code field can be typed into.
		press(exams, R.id.top_layout);
		type(exams, R.id.adapter_focal_test_et_code, "K7X2");
		press(exams, R.id.adapter_focal_test_tv_submit);
		settle();
		host.assertSent("/zlzs/v7/exam/valiedactcode", "eid=7&actcode=K7X2");
		// Both the unzipped bank and the row's new 查看 are waited for, since download and unzip run
		// in the background.
		waitFor(() -> new File(StorageUtils.getDBPath(0, 7)).isFile() && texts(exams).contains("查看"));

		press(exams, R.id.adapter_focal_test_tv_buy);
		Activity practice = open(ExamFocalTestDetailsActivity.class);
		waitFor(() -> texts(practice).contains("高血压的诊断标准是"));
	}

	/** Exam 7's bank, downloaded and unzipped where the practice screens open it. */
	private void installBank() throws Exception {
		// Skips the download: writes the zip and unzips its entry to the path the practice screens
		// read.
		File zipped = new File(host.app.getCacheDir(), "0_7.zip");
		Files.write(zipped.toPath(), examBank());
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(zipped)) {
			File db = new File(StorageUtils.getDBPath(0, 7));
			db.getParentFile().mkdirs();
			// REPLACE_EXISTING, because storage keeps the bank from earlier tests.
			Files.copy(zip.getInputStream(zip.getEntry("db_exam_7.db")), db.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** An exam left before it is submitted is saved; the exam home's 继续考试 opens it again on its questions, its clock
	 * going on from the time spent. */
	@Test
	public void examHomeResumesAnUnfinishedExam() throws Exception {
		installBank();
		Activity home = openExamHome();
		press(home, R.id.activity_driving_test_main_iv01);
		// Before any exam is saved, 继续考试 only toasts.
		assertEquals(host.app.getString(R.string.yk_you_not_have_cuntinue_test), ShadowToast.getTextOfLatestToast());

		org.robolectric.android.controller.ActivityController<ExamFocalTestDetailsActivity> practice = Robolectric.buildActivity(
				ExamFocalTestDetailsActivity.class, new Intent().putExtra("type", "1").putExtra("title", "内科学冲刺卷")
						.putExtra("sortid", "7")).setup();
		// Waits until the clock shows one second, so there is time spent to resume from.
		waitFor(() -> texts(practice.get()).contains("高血压的诊断标准是") && texts(practice.get()).contains("00:00:01"));
		practice.pause().stop().destroy(); // left before it is submitted

		home = openExamHome();
		press(home, R.id.activity_driving_test_main_iv01);
		Activity resumed = open(ExamContinueTestActivity.class);
		// "00:00:0" matches any of the first ten seconds, so the clock is checked to go on from
		// about one second.
		waitFor(() -> texts(resumed).contains("高血压的诊断标准是") && texts(resumed).contains("00:00:0"));
	}

	/** My exams' 做题记录 lists the banks on the device; one opens its questions, submitted after the last one they
	 * are scored and then shown with their explanations. */
	@Test
	public void myExamsListTheDownloadedBanksAndOpenOne() throws Exception {
		installBank();
		Activity home = openExamHome();
		press(home, R.id.activity_driving_test_main_iv05);
		Activity mine = open(ExamMyExamActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(mine), texts(mine).contains("我的错题\n做题记录\n试题搜索\n"));
		// Fragment 1 is the 做题记录 tab, and its view is the bank list.
		ListView banks = (ListView) ((androidx.fragment.app.FragmentActivity) mine).getSupportFragmentManager().getFragments().get(1).getView();
		shadowOf(Looper.getMainLooper()).idle();
		// The row shows the bank's sort, 7.
		assertEquals("7", ((android.widget.TextView) banks.getChildAt(0)).getText().toString());
		banks.performItemClick(banks.getChildAt(0), 0, 0);
		Activity details = open(ExamMyExamDetailsActivity.class);
		waitFor(() -> texts(details).contains("高血压的诊断标准是"));

		// submitted after the last question: the score, then 查看解析 shows the explanations
		press(details, R.id.Activity_continue_test_tv_page);
		// The first press turns to question 2, the last of two. This press submits. Nothing was
		// answered, so both questions count as wrong.
		press(details, R.id.Activity_continue_test_tv_page);
		Intent scoring = host.nextActivity();
		assertEquals(ExamSubmitActivity.class.getName(), scoring.getComponent().getClassName());
		Activity score = Robolectric.buildActivity(ExamSubmitActivity.class, scoring).setup().get();
		assertTrue(texts(score), texts(score).contains("当前试题总数：2道\n做错试题总数：2道\n"));
		press(score, R.id.view_submit_test_look);
		// The score's result goes back to the details by hand with RESULT_OK.
		shadowOf(details).receiveResult(scoring, Activity.RESULT_OK, shadowOf(score).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(details), texts(details).contains("诊室血压两次以上 140/90"));
	}

	/** The exam search lists the default exams first, sends the typed words to /v7/exam/search and lists the exams it answers. */
	@Test
	public void searchAnExamByItsWords() throws Exception {
		host.overrides.put("/zlzs/v7/exam/search", "{\"code\":200,\"msg\":\"\",\"data\":[{\"sort\":9,\"title\":\"外科学历年真题\","
				+ "\"num\":\"120\",\"join_num\":\"3\",\"price\":\"0\",\"is_download\":\"0\"}]}");
		Activity home = openExamHome();
		press(home, R.id.activity_driving_test_main_iv06);
		Activity search = open(ExamSearchActivity.class);
		settle();
		// Before typing, the same override also answers the default list.
		assertTrue(texts(search), texts(search).contains("外科学历年真题\n"));
		type(search, R.id.view_search_etv_keywords, "外科");
		press(search, R.id.view_search_btn_search);
		settle();
		// The words are sent percent-encoded as UTF-8.
		host.assertSent("/zlzs/v7/exam/search", "kw=" + java.net.URLEncoder.encode("外科", "UTF-8"));
		assertTrue(texts(search), texts(search).contains("外科学历年真题\n"));
	}

	/** The search's 查看 on a downloaded exam opens the practice of its kind (a mock exam: the timed mock exam) on its bank. */
	@Test
	public void searchedDownloadedExamOpensOnItsBank() throws Exception {
		installBank();
		// category 4 is a mock exam and is_download 1 gives 查看. sort 7 is the bank installed
		// above.
		host.overrides.put("/zlzs/v7/exam/search", "{\"code\":200,\"msg\":\"\",\"data\":[{\"sort\":7,\"title\":\"妇产科模拟卷\","
				+ "\"num\":\"2\",\"join_num\":\"5\",\"category\":\"4\",\"is_download\":\"1\"}]}");
		press(openExamHome(), R.id.activity_driving_test_main_iv06);
		Activity search = open(ExamSearchActivity.class);
		type(search, R.id.view_search_etv_keywords, "妇产");
		press(search, R.id.view_search_btn_search);
		settle();
		press(search, R.id.adapter_focal_test_tv_buy);
		Activity mock = open(ExamMockDetailsActivity.class);
		waitFor(() -> texts(mock).contains("高血压的诊断标准是"));
	}

	/** A downloaded mock exam's 查看 in the mock list opens the timed mock exam on its bank. */
	@Test
	public void mockExamOpensOnItsDownloadedBank() throws Exception {
		installBank();
		host.overrides.put("/zlzs/v7/exam/getexam", "{\"code\":200,\"msg\":\"\",\"data\":[{\"sort\":7,\"title\":\"内科学模拟卷\","
				+ "\"num\":\"2\",\"join_num\":\"12\",\"price\":\"30\",\"is_download\":\"1\"}]}");
		Activity home = openExamHome();
		press(home, R.id.activity_driving_test_main_iv03);
		Activity mocks = open(ExamFocalTestActivity.class);
		settle();
		// The mock list asks only category=4.
		host.assertSent("/zlzs/v7/exam/getexam", "category=4");
		press(mocks, R.id.adapter_focal_test_tv_buy);
		Activity mock = open(ExamMockDetailsActivity.class);
		waitFor(() -> texts(mock).contains("高血压的诊断标准是"));
	}
}
