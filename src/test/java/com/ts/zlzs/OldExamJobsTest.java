package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.ts.zlzs.apps.yikao.activity.ExamPayActivity;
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

import java.util.ArrayList;
import java.util.List;

import static com.ts.zlzs.StartJobsTest.press;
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
		Intent pay = new Intent().putExtra("uid", "42").putExtra("sort", 7).putExtra("prices", "30");
		Activity page = Robolectric.buildActivity(ExamPayActivity.class, pay).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.activity_webview_webview)).getLastLoadedUrl();
		assertTrue(url, url.matches("http://127.0.0.1:\\d+/zlzs/v7/exam/topay\\?uid=42&sort=7&prices=30"));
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
		AppCache.dataCache.put("exam_tab", questions);
		Activity card = Robolectric.buildActivity(ExamTabActivity.class, new Intent().putExtra("type", "1")).setup().get();
		GridView grid = card.findViewById(R.id.activity_exam_tab_layout_gv);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(card), texts(card).contains("1\n2\n3\n"));
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertEquals(2, shadowOf(card).getResultIntent().getIntExtra("position", -1));
		assertTrue(card.isFinishing());

		Activity submit = Robolectric.buildActivity(ExamSubmitActivity.class,
				new Intent().putExtra("total", 3).putExtra("error", 1).putExtra("time", 2)).setup().get();
		assertTrue(texts(submit), texts(submit).contains("当前试题总数：3道\n做错试题总数：1道\n正确率：66.67%\n答题用时：2分钟\n"));
		press(submit, R.id.view_submit_test_look);
		assertEquals("0", shadowOf(submit).getResultIntent().getStringExtra("type"));
	}
}
