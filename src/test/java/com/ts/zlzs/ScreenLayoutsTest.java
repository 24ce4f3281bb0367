/*
 * Robolectric tests that open single screens of the app and check what the user would see and
 * touch. They check rows and buttons that are laid out with a real height, images saved to the
 * app's save folder, and input checks that answer with a toast or a dialog. Each test borrows a
 * StartJobsTest instance for its fake HTTP server, its overrides, its request log and a logged-in
 * user, and uses that class's press, type and settle helpers. The helpers below (tap, pressRow,
 * shownRow, pressView) assert that a view is shown and has a height before they press it, so a
 * view hidden in the layout fails the test instead of being clicked anyway.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ts.zlzs.apps.account.activity.UserRegisterActivity;
import com.ts.zlzs.bean.upload.UploadTask;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.ui.account.FindPwdActivity;
import com.ts.zlzs.ui.circle.CircleContactsActivity;
import com.ts.zlzs.ui.circle.CircleGroupQRCodeActivity;
import com.ts.zlzs.ui.circle.CircleSelectContactsActivity;
import com.ts.zlzs.ui.circle.CircleSelectConversationActivity;
import com.ts.zlzs.ui.clinic.ChatRoomActivity;
import com.ts.zlzs.ui.clinic.ReportActivity;
import com.ts.zlzs.ui.cliniccenter.AddServiceRecordActivity;
import com.ts.zlzs.ui.cliniccenter.DoctorsStoreCodeActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVUploadManageActivity;
import com.ts.zlzs.ui.doctormusic.DocMusicActivity;
import com.ts.zlzs.ui.download.activity.DocumentDownloadActivity;
import com.ts.zlzs.ui.index.bbs.BBSListActivity;
import com.ts.zlzs.ui.index.bingli.AddCaseActivity;
import com.ts.zlzs.ui.index.datapack.DataPackListActivity;
import com.ts.zlzs.ui.index.datapack.DataPackSearchActivity;
import com.ts.zlzs.ui.index.document.DocumentActivity;
import com.ts.zlzs.ui.index.mt.MedicalToolsActivity;
import com.ts.zlzs.ui.index.mt.MtEnergyUseActivity;
import com.ts.zlzs.ui.index.mt.MtWeightActivity;
import com.ts.zlzs.ui.offline.OfflineAdvisoryActivity;
import com.ts.zlzs.ui.index.bingli.CaseCenterActivity;
import com.ts.zlzs.ui.offline.OfflinePerformanceStatisticsActivity;
import com.ts.zlzs.ui.offline.OfflineQuestionClaimActivity;
import com.ts.zlzs.ui.offline.OfflineReplyDetailsActivity;
import com.ts.zlzs.ui.personal.MyCollectionActivity;
import com.ts.zlzs.ui.personal.PersonalDataSettingActivity;
import com.ts.zlzs.ui.personal.SystemSettingActivity;
import com.ts.zlzs.ui.personal.TwoDimensionCodeActivity;
import com.ts.zlzs.ui.personal.collection.MedicationSafetyActivity;
import com.ts.zlzs.ui.personal.personalsetting.HosipitalActivity;
import com.ts.zlzs.ui.tabfragment.FriendFragment;
import com.ts.zlzs.utils.db.upload.UploadTaskManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens whose layouts hold what their code shows: rows laid out with a height and pressed, saved images, checks. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

	/**
	 * Friend list answer with two friends, ids 7 and 8, which the circle contact tests put under
	 * their friend paths and then pick by name.
	 */
	static final String FRIENDS = "{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"7\",\"name\":\"李医生\",\"letters\":\"L\"},"
			+ "{\"id\":\"8\",\"name\":\"王医生\",\"letters\":\"W\"}]}";

	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		// The server must be running and the application restarted before logIn, which goes
		// through the login screen against that server.
		host.setUp();
		// Most screens here read the logged-in user (for example sid s1001 in the request checks),
		// so every test starts logged in.
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		// Shuts the server down and drops the preference singleton so the next test starts as a
		// fresh install.
		host.tearDown();
	}

	@Test
	public void myCollectionsGroupOpensToItsPacks() throws Exception {
		// setup() runs create, start, resume and visible, so the list is attached to a window and
		// can be laid out.
		Activity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		AbsListView list = collections.findViewById(R.id.list);
		// The first press opens the group "安全用药" so that its child "中成药" becomes a row that can be
		// found and pressed.
		pressRow(list, "安全用药");
		pressRow(list, "中成药");
		Intent safety = host.nextActivity();
		assertEquals(MedicationSafetyActivity.class.getName(), safety.getComponent().getClassName());
		// The extra "type" picks which pack the safety screen lists; 0 is the default read back
		// when the extra is missing, so it can't pass by accident.
		assertEquals(2, safety.getIntExtra("type", 0));
	}

	@Test
	public void myQrCardIsSavedAsAnImage() throws Exception {
		Activity card = Robolectric.buildActivity(TwoDimensionCodeActivity.class).setup().get();
		// Lets the card's requests finish and the looper run, so the QR area is laid out before it
		// is tapped.
		settle();
		tap(card, R.id.act_erweima_ll_erweima);
		// The save button sits in a dialog, outside the activity's window, so it is pressed with
		// pressView rather than tap.
		pressView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_twodimensioncode_btn_save));
		// The file name is the user's real name followed by the card's suffix; a length above zero
		// shows that bytes were written, not just a file created.
		assertTrue(new File(host.app.saveDir, "张医生二维码.jpg").length() > 0);
	}

	@Test
	public void clinicReportSendsTheChosenReason() throws Exception {
		Activity report = Robolectric.buildActivity(ReportActivity.class,
				new Intent().putExtra("openid", "p7")).setup().get();
		// The reasons are children of a RadioGroup, not an adapter list, so pressRow clicks the
		// row view itself.
		pressRow((ViewGroup) report.findViewById(R.id.act_clinic_report_radiogroup), "广告骚扰");
		press(report, R.id.title_tv_right);
		settle();
		// URL-encoded, as the app sends it: enc turns each Chinese character into its UTF-8 bytes
		// as %XX triples.
		assertTrue(host.sent("/im/soft/report", "sid=s1001&content=" + enc("广告骚扰") + "&openid=p7"));
	}

	@Test
	public void addCaseTakesItsCategoryFromTheDiseaseTree() throws Exception {
		// An empty case list keeps the center screen from depending on the default answers.
		host.overrides.put("/zlzs/v9/case/list", "{\"code\":200,\"msg\":\"\",\"data\":[]}");
		Activity center = Robolectric.buildActivity(CaseCenterActivity.class).setup().get(); // the case center shares a case
		press(center, R.id.title_tv_upload);
		// Builds the add-case screen from the very intent the center started, so its extras are
		// the ones the app passes.
		Activity addCase = Robolectric.buildActivity(AddCaseActivity.class, host.nextActivity()).setup().get();
		View addPicture = ((ViewGroup) addCase.findViewById(R.id.act_add_service_record_ngv_seleter_image)).getChildAt(0);
		// The first child of the picture grid is the add tile; 48 times the density is 48 dp in
		// pixels, for example 96 px at density 2.0.
		assertTrue(addPicture.isShown() && addPicture.getHeight() >= 48 * addCase.getResources().getDisplayMetrics().density);
		type(addCase, R.id.act_add_case_tv_title, "胸痛待查");
		type(addCase, R.id.act_add_case_tv_content, "男，56岁");
		tap(addCase, R.id.act_add_case_llay_select_category);
		Dialog dialog = ShadowDialog.getLatestDialog();
		AbsListView tree = dialog.findViewById(R.id.dialog_disease_select_elv);
		// Expands the department group first; its child row only exists once the group is open.
		pressRow(tree, "内科");
		pressRow(tree, "心血管内科");
		// The chosen child's name is what the screen shows and later sends as the disease.
		assertEquals("心血管内科", ((TextView) addCase.findViewById(R.id.act_add_case_tv_select_category)).getText().toString());
		press(addCase, R.id.title_tv_right);
		settle();
		// The three fields must appear in this order in one request to the post path; sent looks
		// for them after the common parameters.
		assertTrue(host.sent("/zlzs/v9/case/post", "title=" + enc("胸痛待查") + "&content="
				+ enc("男，56岁") + "&disease=" + enc("心血管内科")));
		assertEquals("已发送,等待审核中...", ShadowToast.getTextOfLatestToast());
		// A successful post closes the screen.
		assertTrue(addCase.isFinishing());
	}

	@Test
	public void serviceRecordAsksForItsType() throws Exception {
		Activity record = Robolectric.buildActivity(AddServiceRecordActivity.class).setup().get();
		type(record, R.id.act_add_servicerecord_et_content, "上门随访");
		press(record, R.id.title_tv_right);
		// The service type is checked before anything is sent, even with content typed.
		assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownHospitalAsksForItsName() throws Exception {
		// An empty hospital list keeps the screen's own state simple, so the add button is pressed
		// with no name entered.
		host.overrides.put("/zlzs/v9/center/hospitals", "{\"code\":200,\"msg\":\"\",\"data\":[]}");
		Activity hospital = Robolectric.buildActivity(HosipitalActivity.class).setup().get();
		settle();
		tap(hospital, R.id.act_hospital_tv_add);
		assertEquals("请输入医院", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileAsksForTheAreaBeforeTheHospital() throws Exception {
		Activity profile = Robolectric.buildActivity(PersonalDataSettingActivity.class).setup().get();
		settle();
		// With no area chosen the hospital row refuses to open and explains why in a toast.
		tap(profile, R.id.frag_personaldatasetting_rl_hospital);
		assertEquals("请先选择地区", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mailResetShowsWhereTheMailWent() throws Exception {
		Activity findPwd = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		// Switches the find-password screen to the mail tab before the mail field is typed into.
		tap(findPwd, R.id.act_register_tv_mail);
		type(findPwd, R.id.frag_find_pwd_email_et_mail, "doctor42@example.com");
		tap(findPwd, R.id.frag_find_pwd_email_btn_submit);
		settle();
		// The "@" is sent URL-encoded as %40.
		assertTrue(host.sent("/zlzs/v9/user/findpwd_email", "email=doctor42%40example.com"));
		// After sending, the mail field is hidden and a hint is shown in its place.
		assertFalse(findPwd.findViewById(R.id.frag_find_pwd_email_et_mail).isShown());
		assertTrue(findPwd.findViewById(R.id.frag_find_pwd_email_tv_hint).isShown());
	}

	@Test
	public void circleContactsListTheFriendsAndOpenOne() throws Exception {
		host.overrides.put("/zlzs/v9/circle/friend", FRIENDS);
		Activity contacts = Robolectric.buildActivity(CircleContactsActivity.class).setup().get();
		settle();
		pressRow((ViewGroup) contacts.findViewById(R.id.act_circle_contacts_lv), "李医生");
		// The friend's id (7 for 李医生) goes to the next screen as the string extra "uId".
		assertEquals("7", host.nextActivity().getStringExtra("uId"));
	}

	@Test
	public void startGroupHandsOnTheChosenMembers() throws Exception {
		// Stands in the friend list at this path so the select screen has rows to offer.
		host.overrides.put("/v9/circle/friend", FRIENDS);
		Activity choose = Robolectric.buildActivity(CircleSelectContactsActivity.class).setup().get();
		settle();
		pressRow((ViewGroup) choose.findViewById(R.id.act_choose_member_lv), "王医生");
		press(choose, R.id.title_tv_right);
		// Only the pressed friend, 王医生 with id 8, is handed on in the member list.
		assertEquals(Arrays.asList("8"), host.nextActivity().getStringArrayListExtra("memberIdList"));
	}

	@Test
	public void docRadioMineTabListsMyVoices() throws Exception {
		// Empty index answer, so only the mine tab's list can show the title.
		host.overrides.put("/zlzs/v9/radio/main", "{\"code\":200,\"msg\":\"\",\"data\":{\"ads\":[],\"list\":[],\"depts\":[]}}");
		host.overrides.put("/zlzs/v9/radio/myvoice", "{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"3\",\"title\":\"房颤的抗凝\"}]}");
		FragmentActivity radio = Robolectric.buildActivity(DocMusicActivity.class).setup().get();
		settle();
		tap(radio, R.id.docmusic_tab_mine);
		settle();
		// The mine tab's fragment is looked up under the tag "1" once the tab tap has shown it.
		View mine = radio.getSupportFragmentManager().findFragmentByTag("1").getView();
		shownRow((ViewGroup) mine.findViewById(R.id.common_refresh_recycler_view_rv), "房颤的抗凝");
		// With one item loaded, the list's empty message must be hidden.
		assertFalse(mine.findViewById(R.id.view_base_recycleview_empty_tv_msg).isShown());
	}

	@Test
	public void offlineTabShowsTheQuestionsAskedOfMe() throws Exception {
		// Empty answer for the first tab, so the row can only come from the asked-of-me list.
		host.overrides.put("/im/ask/ls", "{\"code\":200,\"msg\":\"\",\"data\":{\"list\":[],\"notice\":\"\"}}");
		host.overrides.put("/im/ask/myasktome", "{\"code\":200,\"msg\":\"\",\"data\":[{\"tid\":\"t5\",\"sex\":\"1\",\"age\":\"45\",\"content\":\"胸闷三天\"}]}");
		FragmentActivity offline = Robolectric.buildActivity(OfflineAdvisoryActivity.class).setup().get();
		settle();
		tap(offline, R.id.act_offline_tab_asketome);
		settle();
		View askToMe = offline.getSupportFragmentManager().findFragmentByTag("1").getView();
		// Pressing the question row must pass its tid, t5, on to the next screen.
		pressRow((ViewGroup) askToMe.findViewById(R.id.view_listview_pull2refresh), "胸闷三天");
		assertEquals("t5", host.nextActivity().getStringExtra("tid"));
	}

	@Test
	public void dataPackSearchOpensTheListOfTheKeyword() throws Exception {
		Activity search = Robolectric.buildActivity(DataPackSearchActivity.class, new Intent().putExtra("type", 1)).setup().get();
		type(search, R.id.et_search, "阿司匹林");
		((TextView) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent list = host.nextActivity();
		assertEquals(DataPackListActivity.class.getName(), list.getComponent().getClassName());
		// The keyword becomes the list screen's title extra.
		assertEquals("阿司匹林", list.getStringExtra("title_name"));
	}

	@Test
	public void doctorsStoreCodeIsSavedAsAnImage() throws Exception {
		Activity store = Robolectric.buildActivity(DoctorsStoreCodeActivity.class).setup().get();
		press(store, R.id.title_tv_right);
		// The QR dialog opens from the title's right button, and its save button writes the image.
		pressView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_twodimensioncode_btn_save));
		// The file name is the user's real name followed by the store suffix.
		assertTrue(new File(host.app.saveDir, "张医生医生的店.jpg").length() > 0);
	}

	@Test
	public void groupQrCodeIsSavedAsAnImage() throws Exception {
		Activity group = Robolectric.buildActivity(CircleGroupQRCodeActivity.class,
				new Intent().putExtra("groupName", "心内科交流群")).setup().get();
		press(group, R.id.title_tv_right);
		// Here the title button saves the group's code directly, named after the group given in
		// the intent.
		assertTrue(new File(host.app.saveDir, "心内科交流群二维码.jpg").length() > 0);
	}

	@Test
	public void literatureSearchOpensTheResultsAndListsTheKeywordSearched() throws Exception {
		// DocumentActivity is an ActivityGroup; its pages are child activities run by a
		// LocalActivityManager.
		ActivityGroup documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
		tap(documents, R.id.activity_document_title_xd);
		// The search page is the child activity started under the id "DocumentCenterActivity".
		Activity center = documents.getLocalActivityManager().getActivity("DocumentCenterActivity");
		type(center, R.id.view_search_etv_keywords, "房颤");
		press(center, R.id.view_search_btn_search);
		// A search starts the download list with the keyword as the "keywords" extra.
		Intent results = host.nextActivity();
		assertEquals(DocumentDownloadActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("房颤", results.getStringExtra("keywords"));
		// Focus is taken from the field and given back, after which the list of past keywords must
		// show the one just searched.
		center.findViewById(R.id.view_search_etv_keywords).clearFocus();
		center.findViewById(R.id.view_search_etv_keywords).requestFocus();
		shownRow((ViewGroup) center.findViewById(R.id.view_search_record_lv), "房颤");
	}

	@Test
	public void offlineReplyDetailsListTheReplies() throws Exception {
		// One topic with one reply whose analysis text is the row looked for.
		host.overrides.put("/im/ask/myreply_askinfo", "{\"code\":200,\"msg\":\"\",\"data\":{\"topic_info\":{\"title\":\"胸闷\","
				+ "\"content\":\"胸闷三天\",\"img\":[],\"thumb\":[]},\"reply_info\":[{\"realname\":\"赵医生\",\"fenxi\":\"考虑心绞痛\",\"more_ask\":[]}]}}");
		Activity details = Robolectric.buildActivity(OfflineReplyDetailsActivity.class, new Intent().putExtra("tid", "t5")).setup().get();
		settle();
		shownRow((ViewGroup) details.findViewById(R.id.act_offline_reply_details_lv), "考虑心绞痛");
	}

	@Test
	public void performanceListsTheMonthsAndOffersTheDepartments() throws Exception {
		// Stands in one month of statistics with 17 answers; dept_setable lets the user change the
		// department.
		host.overrides.put("/im/ask/active_log", "{\"code\":200,\"msg\":\"\",\"data\":{\"dept_setable\":1,\"dept_show\":1,"
				+ "\"user_name\":\"张医生\",\"dept_name\":\"心内科\",\"list\":[{\"date\":\"2026-11\",\"answer_num\":\"17\"}],"
				+ "\"more\":[],\"top_right\":{\"name\":\"\",\"url\":\"\"}}}");
		Activity performance = Robolectric.buildActivity(OfflinePerformanceStatisticsActivity.class).setup().get();
		settle();
		// The month row is found by the number of answers it shows.
		shownRow((ViewGroup) performance.findViewById(R.id.act_offline_performance_statistics_lv), "17");
		// Set before the tap, so the department request gets an empty list instead of the default
		// answer.
		host.overrides.put("/im/ask/dept", "{\"code\":200,\"msg\":\"\",\"data\":[]}");
		tap(performance, R.id.act_offline_performance_statistics_tv_replace);
		settle();
		// Tapping replace asks the server for the departments with the user's sid.
		assertTrue(host.sent("/im/ask/dept", "sid=s1001"));
	}

	@Test
	public void questionClaimShowsTheTaskAndAsksForTheNext() throws Exception {
		// One task with title and content and no replies; editable 0.
		host.overrides.put("/im/ask/remark_task", "{\"code\":200,\"msg\":\"\",\"data\":{\"topic\":{\"tid\":\"t9\","
				+ "\"title\":\"头痛待查\",\"content\":\"头痛三天\",\"thumbs\":[],\"images\":[]},\"reply\":[],\"editable\":0}}");
		// fromType 1 is passed as the screen's entry point.
		Activity claim = Robolectric.buildActivity(OfflineQuestionClaimActivity.class, new Intent().putExtra("fromType", 1)).setup().get();
		settle();
		shownRow((ViewGroup) claim.findViewById(R.id.offline_question_claim_recyclerView), "头痛待查");
		tap(claim, R.id.offline_question_claim_tv_next);
		settle();
		// The next button asks for another task with the user's sid.
		assertTrue(host.sent("/im/ask/remark_next", "sid=s1001"));
	}

	@Test
	public void videoUploadsListTheCompletedOnes() throws Exception {
		UploadTask done = new UploadTask();
		done.setQuestion_name("手术视频一");
		done.setFliePath("/sdcard/DCIM/op1.mp4");
		done.setFlieTotalSize("12");
		done.setUploadTime("1765400000000");
		done.setUploadStatus(4);
		// Stored in the upload database under sid s1001 before the screen opens, so the screen
		// reads it from there.
		UploadTaskManager.getInstance(host.app).insertUploadTask("s1001", done);
		// Empty claim list, so the screen's own request does not alter the rows shown.
		host.overrides.put("/im/soft/v_claim_ids", "{\"code\":200,\"msg\":\"\",\"data\":[]}");
		Activity uploads = Robolectric.buildActivity(MVUploadManageActivity.class).setup().get();
		settle();
		shownRow((ViewGroup) uploads.findViewById(R.id.act_mv_upload_complete_listview), "手术视频一");
	}

	@Test
	public void shareToAConversationAsksBeforeSending() throws Exception {
		// Sends a message to user 7 first, so a private conversation with 7 exists to be listed.
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "7",
				new TextMessage("{\"content\":\"你好\"}".getBytes(StandardCharsets.UTF_8)), null, null, null);
		Activity select = Robolectric.buildActivity(CircleSelectConversationActivity.class,
				new Intent().putExtra("type", "share").putExtra("title", "房颤指南")).setup().get();
		settle();
		pressRow((ViewGroup) select.findViewById(R.id.circle_select_conversation_lv), "7");
		// Choosing the conversation asks for confirmation with the shared title and the target
		// instead of sending at once; dialogText also closes the dialog.
		assertEquals("是否将“房颤指南”分享给“7”", StartJobsTest.dialogText());
	}

	@Test
	public void anEmptyChatOffersMoreNotSend() throws Exception {
		Activity chat = Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("account", "r1")).setup().get();
		settle();
		// With nothing typed, the more button shows in place of the send button.
		assertTrue(chat.findViewById(R.id.view_chat_btn_more).isShown());
		assertFalse(chat.findViewById(R.id.view_chat_btn_send).isShown());
	}

	@Test
	public void myTabsSettingsRowAndACalculatorsCountButtonArePressed() throws Exception {
		// tab_pos 3 opens the personal tab.
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 3)).setup().get();
		settle();
		assertTrue(StartJobsTest.texts(main.findViewById(R.id.frag_personal_rl_setting)).contains("设置"));
		assertTrue(StartJobsTest.texts(main.findViewById(R.id.frag_personal_rl_myexam)).contains("我的考试"));
		// Checks that the exam row is really laid out, not just present.
		assertTrue(main.findViewById(R.id.frag_personal_rl_myexam).getHeight() > 0);
		tap(main, R.id.frag_personal_rl_setting);
		assertEquals(SystemSettingActivity.class.getName(), host.nextActivity().getComponent().getClassName());
		Activity tools = Robolectric.buildActivity(MedicalToolsActivity.class).setup().get();
		pressRow((ViewGroup) tools.findViewById(R.id.activity_yingyong_mt_lv), "体重指数");
		// Builds the BMI screen from the intent the tools list started.
		Activity bmi = Robolectric.buildActivity(MtWeightActivity.class, host.nextActivity()).setup().get();
		type(bmi, R.id.activity_yingyong_mt_weight_content, "70");
		type(bmi, R.id.activity_yingyong_mt_weight_edt_height_content, "175");
		tap(bmi, R.id.view_yingyong_mt_content_result_iv_count);
		// 70 kg over 1.75 m squared is 70 / 3.0625 = 22.857, shown rounded to one decimal as 22.9.
		assertEquals("22.9kg/\u33a1", ((TextView) bmi.findViewById(R.id.activity_yingyong_mt_weight_tv_result)).getText().toString());
	}

	@Test
	public void energyCalculatorUsesTheWomansFormula() throws Exception {
		Activity tools = Robolectric.buildActivity(MedicalToolsActivity.class).setup().get();
		pressRow((ViewGroup) tools.findViewById(R.id.activity_yingyong_mt_lv), "能量消耗计算");
		Activity energy = Robolectric.buildActivity(MtEnergyUseActivity.class, host.nextActivity()).setup().get();
		// Choosing female picks the formula whose base is 655.
		tap(energy, R.id.activity_yingyong_mt_energy_use_sex_female);
		type(energy, R.id.activity_yingyong_mt_energy_use_edt_age_content, "40");
		type(energy, R.id.activity_yingyong_mt_energy_use_edt_height_content, "160");
		type(energy, R.id.activity_yingyong_mt_energy_use_edt_weight_content, "60");
		tap(energy, R.id.activity_yingyong_mt_energy_use_tv_disease_content);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_toolhandbook_mt_prompt_btn_ok).performClick(); // 烧伤, 2.1
		tap(energy, R.id.activity_yingyong_mt_energy_use_tv_drug_content);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_toolhandbook_mt_prompt_btn_ok).performClick(); // 低温治疗, -0.18
		tap(energy, R.id.view_yingyong_mt_content_result_iv_count);
		// (655 + 9.6 x 60 + 1.7 x 160 - 4.7 x 40) x (2.1 - 0.18)
		assertEquals("2524.8kCal/d", ((TextView) energy.findViewById(R.id.activity_yingyong_mt_energy_use_tv_result)).getText().toString());
	}

	@Test
	public void circleTabsPlusMenuStartsAGroupChat() throws Exception {
		// tab_pos 2 opens the circle tab.
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 2)).setup().get();
		settle();
		View plus = null;
		// The plus button is looked up inside the circle tab's own fragment, since other fragments
		// hold views with the same id.
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof FriendFragment) {
				plus = tab.getView().findViewById(R.id.title_iv_right);
			}
		}
		assertTrue(plus.isShown() && plus.getHeight() > 0);
		pressView(plus);
		// The plus menu is a dialog, so its items are found through the latest dialog.
		View groupChat = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rong_more_group_chat);
		assertEquals("群聊", ((TextView) groupChat).getText().toString());
		assertTrue(groupChat.isShown() && groupChat.getHeight() > 0);
		pressView(groupChat);
		assertEquals(CircleSelectContactsActivity.class.getName(), host.nextActivity().getComponent().getClassName());
	}

	@Test
	public void aQuietLectureRoomHidesTheInputBarFromAListener() throws Exception {
		// A quiet room with empty admin and speaker lists, so the user is only a listener.
		Activity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("account", "r1")
				.putExtra("quiet", true).putStringArrayListExtra("admin", new ArrayList<String>())
				.putStringArrayListExtra("speaker", new ArrayList<String>())).setup().get();
		settle();
		// The room shows that everyone is muted.
		assertTrue(StartJobsTest.texts(room).contains("全体禁言中"));
		assertFalse(room.findViewById(R.id.view_chat_et_text_input).isShown());
		assertFalse(room.findViewById(R.id.view_chat_btn_more).isShown());
	}

	@Test
	public void anOpenedClinicShowsNotTheNotYetOpenedPart() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 1)).setup().get();
		settle();
		// The opened clinic's center is shown while the not-yet-opened grid and its open button
		// stay hidden.
		assertTrue(main.findViewById(R.id.frag_clinic_opened_tv_center).isShown());
		assertFalse(main.findViewById(R.id.act_un_open_clinic_gv).isShown());
		assertFalse(main.findViewById(R.id.act_open_clinic_now).isShown());
	}

	@Test
	public void aBoardsFirstTopicRowIsLaidOutUnderItsHeader() throws Exception {
		// One board with one child board and two topics, so the header has content above the rows.
		host.overrides.put("/v9/forum/list", "{\"code\":200,\"msg\":\"\",\"data\":{\"info\":{\"fid\":\"12\",\"name\":\"儿科论坛\","
				+ "\"type\":\"forum\",\"children\":[{\"fid\":\"21\",\"name\":\"新生儿\"}]},\"list\":[{\"tid\":\"905\",\"title\":\"小儿热性惊厥的处理\"},"
				+ "{\"tid\":\"906\",\"title\":\"婴儿湿疹的护理\"}]}}");
		Activity board = Robolectric.buildActivity(BBSListActivity.class, new Intent().putExtra("fid", "12")).setup().get();
		settle();
		assertTrue(board.findViewById(R.id.act_bbs_list_tv_title).isShown());
		ViewGroup topics = board.findViewById(R.id.act_search_lv);
		// The list must be at least as tall as the first topic row, so that row is not squeezed
		// below the header.
		assertTrue(topics.getHeight() >= shownRow(topics, "小儿热性惊厥的处理").getHeight()); // the header scrolls away above it
	}

	/** A user's tap on a view that is laid out with a height. */
	static void tap(Activity activity, int id) throws InterruptedException {
		// Runs pending layout and posted work first, so the height checked is the current one.
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.findViewById(id);
		// A view that is hidden or has no height could not be tapped by a user, so the test fails
		// here.
		assertTrue(view.isShown() && view.getHeight() > 0);
		// press waits out the fast-click guard, clicks and runs the looper.
		press(activity, id);
	}

	@Test
	public void standInArtShowsTheChosenTabAndTheBackIcon() throws Exception {
		Activity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		Drawable mail = register.findViewById(R.id.user_register_mail).getBackground();
		// The mail tab's background as drawn in its current state.
		int chosen = fill(mail);
		// Fully opaque, so the chosen tab really shows a colour.
		assertEquals(0xff, Color.alpha(chosen));
		// The other tab, not chosen, must draw in a different colour.
		assertNotEquals(chosen, fill(register.findViewById(R.id.user_register_phone).getBackground()));
		mail.setState(new int[] {android.R.attr.state_pressed});
		// Pressed, the drawable's current state changes and so does its colour.
		assertNotEquals(chosen, fill(mail));
		Drawable back = ((ImageView) register.findViewById(R.id.title_iv_left)).getDrawable();
		// The back icon must have a size and draw an opaque colour.
		assertTrue(back.getIntrinsicWidth() > 0 && Color.alpha(fill(back)) == 0xff);
		// The launcher icon decoded from resources is at least 48 px wide.
		assertTrue(BitmapFactory.decodeResource(register.getResources(), R.drawable.ic_launcher).getWidth() >= 48);
	}

	private static int fill(Drawable drawable) {
		// getCurrent gives the drawable for the current state, which must be a GradientDrawable,
		// and its colour list gives the default colour.
		return ((GradientDrawable) drawable.getCurrent()).getColor().getDefaultColor();
	}

	/** A user's tap on a view outside the activity's window (a dialog's button). */
	static void pressView(View view) throws InterruptedException {
		// Waits past the app's 500 ms fast-click guard so the click is not dropped as a double
		// tap.
		Thread.sleep(550);
		view.performClick();
		// Runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String enc(String text) throws Exception {
		// Encodes as a form field: spaces become "+" and other bytes %XX, for example "@" becomes
		// %40.
		return java.net.URLEncoder.encode(text, "UTF-8");
	}

	/** The row of a list that shows the text, checked to be laid out with a height. */
	static View shownRow(ViewGroup list, String text) {
		// Lays out and runs posted work, so rows that arrived by callback exist as children.
		shadowOf(Looper.getMainLooper()).idle();
		View row = null;
		// Scans only the children that exist, which for an adapter list are the rows laid out; the
		// loop stops at the first match.
		for (int i = 0; i < list.getChildCount() && row == null; i++) {
			// texts ends each shown text with a newline, so this matches a row showing a text that
			// ends with the one given.
			if (StartJobsTest.texts(list.getChildAt(i)).contains(text + "\n")) {
				row = list.getChildAt(i);
			}
		}
		assertNotNull("no row shows " + text, row);
		// Both the row and the list must have a height, so a row in a list of height zero still
		// fails.
		assertTrue(text + " is not shown", row.isShown() && row.getHeight() > 0 && list.getHeight() > 0);
		return row;
	}

	/** Presses the row of a list (or a child of a group) that shows the text, after checking that it is shown. */
	static void pressRow(ViewGroup list, String text) throws InterruptedException {
		// The row is checked to be shown first, as in shownRow.
		View row = shownRow(list, text);
		// Waits past the 500 ms fast-click guard.
		Thread.sleep(550);
		// An adapter list handles taps through its item click listener, so the position and id are
		// worked out from the row view; other groups get a plain click on the row.
		if (list instanceof AbsListView) {
			AbsListView adapterView = (AbsListView) list;
			int position = adapterView.getPositionForView(row);
			adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
		} else {
			row.performClick();
		}
		// Runs what the click posted, such as a started activity or an opened group.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
