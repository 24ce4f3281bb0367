package com.ts.zlzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.ts.zlzs.apps.bingli.activity.CaseReplyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.regex.Pattern;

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

	private static final String LONG_TEXT = "患者男，58岁，反复胸闷胸痛3年，加重伴气促2天入院，心电图示ST段压低。";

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
	public void uploadACaseChecksEachFieldThenPostsItWithItsCategory() throws Exception {
		Activity create = host.openLink("com.ts.zlzs.apps.bingli.activity.CaseCreateActivity");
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
		assertFalse(host.requests.toString(), host.requests.toString().contains("/v7/case/post"));

		press(create, R.id.activity_common_edit_tv_select_category);
		Dialog categories = ShadowDialog.getLatestDialog();
		ExpandableListView tree = categories.findViewById(R.id.dialog_disease_select_listview);
		pressRow(tree, "内科");
		pressRow(tree, "心血管内科");
		assertFalse(categories.isShowing());
		assertTrue(texts(create), texts(create).contains("心血管内科\n"));
		press(create, R.id.title_tv_right);
		settle();
		assertTrue(host.requests.toString(), sent("/v7/case/post", "uid=42&title=" + URLEncoder.encode("冠心病一例", "UTF-8")
				+ "&content=" + URLEncoder.encode(LONG_TEXT, "UTF-8") + "&dept=1&tag=101"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
	}

	@Test
	public void replyToACaseChecksItsTextAndSendsIt() throws Exception {
		Intent open = new Intent(host.app, CaseReplyActivity.class).putExtra("cid", "55").putExtra("uid", "42")
				.putExtra("floor", 1).putExtra("tousername", "李医生");
		Activity reply = Robolectric.buildActivity(CaseReplyActivity.class, open).setup().get();
		press(reply, R.id.title_tv_right);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.activity_common_edit_et_content, "同意诊断");
		press(reply, R.id.title_tv_right);
		assertEquals("内容不能少于10个字", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.activity_common_edit_et_content, "同意诊断，建议尽早行冠脉造影");
		press(reply, R.id.title_tv_right);
		settle();
		assertTrue(host.requests.toString(), sent("/zlzs/v7/case/reply", "uid=42&text="
				+ URLEncoder.encode("同意诊断，建议尽早行冠脉造影", "UTF-8") + "&cid=55"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		assertTrue(reply.isFinishing());
	}

	/** Whether a request went to the path with these parameters (after the app's common ones). */
	private boolean sent(String path, String params) {
		return ("\n" + host.requests).matches("(?s).*\n" + Pattern.quote(path) + " [^\n]*" + Pattern.quote(params) + ".*");
	}
}
