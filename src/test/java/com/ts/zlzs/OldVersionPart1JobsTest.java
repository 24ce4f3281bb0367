package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;

import com.ts.zlzs.apps.luntan.activity.LuntanReplyActivity;
import com.ts.zlzs.config.AppConfig;
import com.ts.zlzs.ui.personal.SystemSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the old version's part 1 (apps/account, apps/luntan, activity/*), from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OldVersionPart1JobsTest {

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

	/** Settings' change password opens the old screen: a mismatch is refused, a good change is sent and saved. */
	@Test
	public void changePasswordRefusesAMismatchAndReplacesTheSavedPassword() throws Exception {
		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		press(settings, R.id.act_systemsetting_rl_changepwd);
		Activity reset = Robolectric.buildActivity(Class.forName(host.nextActivity().getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
		type(reset, R.id.activity_password_reset_step_layout_edt_oldpwd, "secret");
		type(reset, R.id.activity_password_reset_step_layout_edt_newpwd, "abc123");
		type(reset, R.id.activity_password_reset_step_layout_edt_confirm_newpwd, "abc124");
		press(reset, R.id.activity_password_reset_step_layout_btn_ok);
		assertEquals(reset.getString(R.string.setting_reset_password_diff_ok_pwd), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.activity_password_reset_step_layout_edt_confirm_newpwd, "abc123");
		press(reset, R.id.activity_password_reset_step_layout_btn_ok);
		settle();
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/user/modpwd uid=42&oldpwd=secret&newpwd=abc123"));
		assertTrue(AppConfig.getUserInfoJson(reset).endsWith(":\"abc123\"}"));
		assertTrue(reset.isFinishing());
	}

	/** A reply shorter than 10 characters is refused; a good one is sent to the thread and handed back. */
	@Test
	public void forumReplyRefusesShortTextAndSendsTheReply() throws Exception {
		Intent open = new Intent(host.app, LuntanReplyActivity.class).putExtra("tid", "7").putExtra("uid", "42").putExtra("floor", 1);
		Activity reply = Robolectric.buildActivity(LuntanReplyActivity.class, open).setup().get();
		type(reply, R.id.activity_common_edit_et_content, "too short");
		press(reply, R.id.title_tv_right);
		assertEquals(reply.getString(R.string.please_input_less_10), ShadowToast.getTextOfLatestToast());
		assertFalse(host.requests.toString().contains("replythread"));
		type(reply, R.id.activity_common_edit_et_content, "agree with the diagnosis");
		press(reply, R.id.title_tv_right);
		settle();
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/med/replythread uid=42&tid=7&message=agree%20with%20the%20diagnosis"));
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		assertTrue(reply.isFinishing());
	}
}
