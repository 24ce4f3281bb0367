package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.ts.zlzs.apps.luntan.activity.LunTanActivity;
import com.ts.zlzs.apps.luntan.activity.LunTanListActivity;
import com.ts.zlzs.apps.luntan.activity.LuntanDetailActivity;
import com.ts.zlzs.apps.luntan.activity.LuntanReplyActivity;
import com.ts.zlzs.apps.news.activity.MedicineTrendsNewsDetailActivity;
import com.ts.zlzs.config.AppConfig;
import com.ts.zlzs.ui.personal.SystemSettingActivity;
import com.ts.zlzs.ui.personal.message.PrivateMsgDetailActivity;
import com.ts.zlzs.utils.PictureSelectTest;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the old version (apps/account, apps/luntan, activity/*), from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountForumJobsTest {

	/**
	 * Used through an instance of StartJobsTest: its set-up, log-in, request record and overrides.
	 */
	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		host.setUp();
		// Every test starts logged in, as user 42, doctor42, as the requests below show.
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
		// Builds whichever screen settings started, found by its class name.
		Activity reset = Robolectric.buildActivity(Class.forName(host.nextActivity().getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
		type(reset, R.id.activity_password_reset_step_layout_edt_oldpwd, "secret");
		type(reset, R.id.activity_password_reset_step_layout_edt_newpwd, "abc123");
		type(reset, R.id.activity_password_reset_step_layout_edt_confirm_newpwd, "abc124");
		press(reset, R.id.activity_password_reset_step_layout_btn_ok);
		// A mismatched confirmation only shows the toast; the same screen then takes the corrected
		// one.
		assertEquals(reset.getString(R.string.setting_reset_password_diff_ok_pwd), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.activity_password_reset_step_layout_edt_confirm_newpwd, "abc123");
		press(reset, R.id.activity_password_reset_step_layout_btn_ok);
		settle();
		host.assertSent("/zlzs/v7/user/modpwd", "oldpwd=secret&newpwd=abc123");
		// The saved user's JSON ends with the new password as its last value.
		assertTrue(AppConfig.getUserInfoJson(reset).endsWith(":\"abc123\"}"));
		assertTrue(reset.isFinishing());
	}

	/** A reply shorter than 10 characters is refused; a good one is sent to the thread and handed back. */
	@Test
	public void forumReplyRefusesShortTextAndSendsTheReply() throws Exception {
		Intent open = new Intent(host.app, LuntanReplyActivity.class).putExtra("tid", "7").putExtra("uid", "42").putExtra("floor", 1);
		Activity reply = Robolectric.buildActivity(LuntanReplyActivity.class, open).setup().get();
		// "too short" is 9 characters, one short of the 10 required.
		type(reply, R.id.activity_common_edit_et_content, "too short");
		press(reply, R.id.title_tv_right);
		assertEquals(reply.getString(R.string.please_input_less_10), ShadowToast.getTextOfLatestToast());
		// Nothing is sent for a refused reply.
		assertFalse(host.requests.toString().contains("replythread"));
		type(reply, R.id.activity_common_edit_et_content, "agree with the diagnosis");
		press(reply, R.id.title_tv_right);
		settle();
		// Spaces are sent as %20.
		host.assertSent("/zlzs/v7/med/replythread", "tid=7&message=agree%20with%20the%20diagnosis");
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		assertTrue(reply.isFinishing());
	}

	/** The old forum, opened from a page's link, lists the newest threads from /v7/med/threadlist; a thread opens its page. */
	@Test
	public void forumFromAPageLinkListsTheNewThreads() throws Exception {
		Activity forum = host.openLink(LunTanActivity.class.getName());
		settle();
		host.assertSent("/zlzs/v7/med/threadlist", "page=1");
		String shown = texts(forum);
		assertTrue(shown, shown.contains("房颤抗凝的新指南") && shown.contains("小儿高热惊厥的处理"));
		ListView list = ((PullToRefreshListView) forum.findViewById(R.id.fragment_luntan_list_listview)).getRefreshableView();
		// The second data row, after the headers; getChildAt counts visible children only, so the
		// first visible position is taken off.
		int row = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
		Intent thread = host.nextActivity();
		assertEquals(LuntanDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("902", thread.getStringExtra("tid"));
	}

	/** Pulled down, 最新 asks for its first page again and shows the answer once, in place of the rows it had. */
	@Test
	public void forumNewThreadsPulledDownReadTheFirstPageAgain() throws Exception {
		Activity forum = host.openLink(LunTanActivity.class.getName());
		settle();
		// Forgets the requests made while opening, so only the pull's request can match.
		host.requests.setLength(0);
		StartJobsTest.drag(forum.findViewById(R.id.fragment_luntan_list_listview), 500);
		settle();
		host.assertSent("/zlzs/v7/med/threadlist", "page=1");
		// Counts the title's occurrences: split with -1 keeps trailing empty parts, so n
		// occurrences give n + 1 parts. Once means the answer replaced the rows instead of adding
		// to them.
		assertEquals(1, texts(forum).split("房颤抗凝的新指南", -1).length - 1);
	}

	/** 资讯 lists the forum's news and a piece opens its page; 版块 lists the boards and a board opens its thread list. */
	@Test
	public void forumNewsAndBoardTabsListTheirRowsAndOpenThem() throws Exception {
		Activity forum = host.openLink(LunTanActivity.class.getName());
		settle();
		String shown = texts(forum);
		assertTrue(shown, shown.contains("国产PD-1抑制剂获批新适应证") && shown.contains("内科") && shown.contains("呼吸论坛"));
		View piece = PictureSelectTest.findText(forum.getWindow().getDecorView(), "新版国家医保药品目录公布");
		// Climbs to the row the list holds, as its item click needs the row itself.
		while (!(piece.getParent() instanceof ListView)) {
			piece = (View) piece.getParent();
		}
		ListView news = (ListView) piece.getParent();
		news.performItemClick(piece, news.getPositionForView(piece), news.getItemIdAtPosition(news.getPositionForView(piece)));
		Intent page = host.nextActivity();
		assertEquals(MedicineTrendsNewsDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("502", page.getStringExtra("fid"));
		((View) PictureSelectTest.findText(forum.getWindow().getDecorView(), "心血管").getParent()).performClick();
		Intent board = host.nextActivity();
		assertEquals(LunTanListActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("41", board.getStringExtra("fid"));
	}

	/** The old log-in refuses an empty password; a good one is sent and its user stored as the current login does. */
	@Test
	public void oldLoginRefusesAnEmptyPasswordAndStoresTheUser() throws Exception {
		// A log-in answer for user 43, distinct from the 42 already logged in.
		host.overrides.put("/zlzs/v7/user/login_new", "{\"code\":200,\"msg\":\"\",\"data\":{\"uid\":\"43\",\"username\":\"doctor43\"}}");
		Activity login = host.openLink("com.ts.zlzs.apps.account.activity.UserLoginActivity");
		type(login, R.id.activity_user_login_layout_et_username, "doctor43");
		type(login, R.id.activity_user_login_layout_et_password, "");
		press(login, R.id.activity_user_login_layout_btn_login);
		assertEquals(login.getString(R.string.tip_password), ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_user_login_layout_et_password, "pass43");
		press(login, R.id.activity_user_login_layout_btn_login);
		settle();
		host.assertSent("/zlzs/v7/user/login_new", "username=doctor43&password=pass43");
		// After log-in the user's details are fetched for the new uid.
		host.assertSent("/zlzs/v7/applica/getlitedetial", "uid=43");
		assertEquals("43", host.app.userInfo.uid);
		assertEquals("pass43", AppConfig.getSavedUser(login).login_password);
		assertTrue(login.isFinishing());
	}

	/** The nickname: an empty one is refused, a new one is sent to /v7/home/modify and kept for the user. */
	@Test
	public void nicknameRefusesEmptyAndSavesTheNewOne() throws Exception {
		Activity nick = host.openLink("com.ts.zlzs.apps.account.activity.PersonalityNickSetActivity");
		// A lone space counts as empty.
		type(nick, R.id.activity_nick_set_layout_et, " ");
		press(nick, R.id.title_tv_right);
		assertEquals("请填入您要设置的内容!", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.activity_nick_set_layout_et, "心内科老李");
		press(nick, R.id.title_tv_right);
		settle();
		// The nickname is sent as UTF-8, percent-encoded.
		host.assertSent("/zlzs/v7/home/modify", "key=nickname&val=%E5%BF%83%E5%86%85%E7%A7%91%E8%80%81%E6%9D%8E");
		assertEquals("心内科老李", host.app.userInfo.nickname);
		assertTrue(nick.isFinishing());
	}

	/** A new thread: the picked image goes to /v7/other/upimg, the thread with its title, text and the image's id to
	 * /v7/med/issuethread. */
	@Test
	public void newThreadUploadsItsImageAndIsPublished() throws Exception {
		host.overrides.put("/zlzs/v7/other/upimg", "{\"code\":200,\"msg\":\"\",\"data\":{\"id\":\"55\"}}");
		// The link carries fid 11, which is sent back with the thread.
		Activity create = host.openLink("com.ts.zlzs.apps.luntan.activity.LuntanCreateTieziActivity&fid=11=String");
		File image = new File(create.getCacheDir(), "picked.jpg");
		// The picked image: a three-byte file, handed back as a file Uri.
		Files.write(image.toPath(), new byte[]{1, 2, 3});
		press(create, R.id.activity_common_edit_iv_add_image);
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		settle();
		// The trailing space matches the upload path exactly, not a longer path starting with it.
		assertTrue(host.requests.toString().contains("/zlzs/v7/other/upimg "));
		type(create, R.id.activity_common_edit_et_title, "Anticoagulation");
		type(create, R.id.activity_common_edit_et_content, "New guideline on anticoagulation in AF");
		press(create, R.id.title_tv_right);
		settle();
		// images=55 is the id from the upimg answer above.
		host.assertSent("/zlzs/v7/med/issuethread", "username=doctor42&fid=11&title=Anticoagulation"
				+ "&message=New%20guideline%20on%20anticoagulation%20in%20AF&images=55");
		assertTrue(create.isFinishing());
	}

	/** Real-name verification's title list: the row pressed is handed back with its id. */
	@Test
	public void positionalTitlePressedIsHandedBack() throws Exception {
		Activity titles = host.openLink("com.ts.zlzs.apps.account.more.SelectPositionalActivity");
		ListView list = (ListView) titles.findViewById(R.id.activity_positional_layout_lv);
		// Position 1, the second row, is handed back with p_id 4.
		shadowOf(list).performItemClick(1);
		Intent result = shadowOf(titles).getResultIntent();
		assertEquals("副高级职称", result.getStringExtra("positional_name"));
		assertEquals("4", result.getStringExtra("p_id"));
		assertTrue(titles.isFinishing());
	}

	/** The old register screen holds the register forms: a too short user name is refused with its rule. */
	@Test
	public void oldRegisterRefusesAShortUserName() throws Exception {
		Activity register = host.openLink("com.ts.zlzs.apps.account.activity.UserRegisterActivity");
		settle();
		type(register, R.id.frag_register_mail_et_username, "ab");
		press(register, R.id.frag_register_mail_btn_submit);
		// This refusal comes as a dialog, not a toast.
		assertEquals(register.getString(R.string.register_username_error), StartJobsTest.dialogText());
	}

	/** The verified doctor's details from /v7/home/authinfo are shown; "contact" opens a chat with the service account. */
	@Test
	public void realNameDetailsShownAndServiceContacted() throws Exception {
		host.overrides.put("/zlzs/v7/home/authinfo", "{\"code\":200,\"msg\":\"\",\"data\":{\"realname\":\"李明\","
				+ "\"hospital\":\"协和医院\",\"service\":{\"uid\":\"900\",\"notice\":\"认证已通过\"}}}");
		Activity verified = host.openLink("com.ts.zlzs.apps.account.more.RealNameSuccessActivity");
		settle();
		host.assertSent("/zlzs/v7/home/authinfo", "uid=42");
		String shown = texts(verified);
		assertTrue(shown, shown.contains("真实姓名：李明") && shown.contains("所在医院：协和医院") && shown.contains("认证已通过"));
		press(verified, R.id.activity_real_name_success_layout_btn);
		Intent chat = host.nextActivity();
		assertEquals(PrivateMsgDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("900", chat.getStringExtra("fid"));
	}

	/** Real-name verification's office list: the first group opens with its offices; the office pressed is handed back. */
	@Test
	public void officePressedIsHandedBackWithItsGroup() throws Exception {
		Activity offices = host.openLink("com.ts.zlzs.apps.account.more.SelectOfficeActivity");
		String shown = texts(offices);
		assertTrue(shown, shown.contains("内科") && shown.contains("呼吸内科") && shown.contains("外科"));
		ListView list = (ListView) offices.findViewById(R.id.activity_select_city_layout_lv);
		// Position 2 of the list, 呼吸内科, handed back under group 1.
		shadowOf(list).performItemClick(2);
		Intent result = shadowOf(offices).getResultIntent();
		assertEquals("呼吸内科", result.getStringExtra("dept_name"));
		assertEquals("1", result.getStringExtra("group_id"));
		assertEquals("3", result.getStringExtra("child_id"));
		assertTrue(offices.isFinishing());
	}
}
