/*
 * Drives the circle screens end to end under Robolectric, with a StartJobsTest instance supplying
 * setup, login, canned server answers, the log of sent requests and the queue of started
 * activities. Each test builds an activity from the intent the previous screen started, presses or
 * types into its views and calls StartJobsTest.settle between steps. It then checks the request
 * log for the expected path and form parameters and reads back what the screens show. A screen
 * opened for a result is built with forResult, and its result is handed back with returnTo once it
 * has finished. Private helpers open a private or group chat the way a user would, open the
 * group's detail screen, and find views by class and shown text.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.supercwn.picture.PictureSelectorActivity;
import com.ts.zlzs.service.AutoRongCloudService;
import com.ts.zlzs.ui.circle.CircleContactsActivity;
import com.ts.zlzs.ui.circle.CircleCreateGroupActivity;
import com.ts.zlzs.ui.circle.CircleGroupDetailActivity;
import com.ts.zlzs.ui.circle.CircleGroupMemberHomeActivity;
import com.ts.zlzs.ui.circle.CircleGroupQRCodeActivity;
import com.ts.zlzs.ui.circle.CircleMessageSettingActivity;
import com.ts.zlzs.ui.circle.CircleRemoveMemberActivity;
import com.ts.zlzs.ui.circle.CircleReportActivity;
import com.ts.zlzs.ui.circle.CircleReportSuccessActivity;
import com.ts.zlzs.ui.circle.CircleSelectContactsActivity;
import com.ts.zlzs.ui.circle.CircleUpdateGroupNameActivity;
import com.ts.zlzs.ui.circle.CircleUpdateNickNameInGroupActivity;
import com.ts.zlzs.ui.circle.CircleMyGroupActivity;
import com.ts.zlzs.ui.circle.ConversationActivity;
import com.ts.zlzs.ui.dialog.LockMsgDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle's jobs (医圈): chatting, groups and their settings, against README's example answers. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	/**
	 * Shared state lives here: overrides is keyed by request path with the JSON body to answer,
	 * requests is checked as "path params" text, and nextActivity yields the next started intent.
	 */
	private final StartJobsTest start = new StartJobsTest();
	private ZlzsApplication app;

	@Before
	public void setUp() throws Exception {
		// logIn must follow setUp; every request checked below carries uid=42, the logged-in
		// user's id.
		start.setUp();
		start.logIn();
		app = (ZlzsApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		start.tearDown();
	}

	@Test
	public void privateChatSendsTwoTextsAndAPictureAndReadsThemBack() throws Exception {
		String screen = chat(Conversation.ConversationType.PRIVATE);
		// chat returns the text of the reopened chat screen; a private chat's extension bar also
		// lists the voice and video call entries.
		assertTrue(screen, screen.contains("图片\n视频文件\n语音通话\n视频通话\n"));
	}

	@Test
	public void groupChatSendsTwoTextsAndAPictureAndReadsThemBack() throws Exception {
		String screen = chat(Conversation.ConversationType.GROUP);
		assertTrue(screen, screen.contains("图片\n视频文件\n"));
		// A group chat lists picture and video file entries but no voice call.
		assertFalse(screen, screen.contains("语音通话"));
	}

	@Test
	public void pickedContactsMakeAGroupWithThem() throws Exception {
		// Answers are registered before the screens that request them are built.
		start.overrides.put("/v9/circle/friend", ScreenLayoutsTest.FRIENDS);
		start.overrides.put("/zlzs/v9/circle/group_cover", "{\"code\":200,\"msg\":\"\",\"data\":{\"thumb\":\"https://img.example/g9.png\"}}");
		start.overrides.put("/zlzs/v9/circle/group_create", "{\"code\":200,\"msg\":\"\",\"data\":{\"id\":\"9\",\"name\":\"查房小组\",\"cover\":\"https://img.example/g9.png\"}}");
		Activity choose = Robolectric.buildActivity(CircleSelectContactsActivity.class).setup().get();
		StartJobsTest.settle();
		// Picking these two rows must yield members=7%2C8 in the create request below, their ids
		// joined by a comma and URL-encoded.
		ScreenLayoutsTest.pressRow((ViewGroup) choose.findViewById(R.id.act_choose_member_lv), "李医生");
		ScreenLayoutsTest.pressRow((ViewGroup) choose.findViewById(R.id.act_choose_member_lv), "王医生");
		StartJobsTest.press(choose, R.id.title_tv_right);
		// The create screen is built from the intent the picker started when its right title
		// button was pressed.
		Activity create = Robolectric.buildActivity(CircleCreateGroupActivity.class, start.nextActivity()).setup().get();
		// the cover: 从相册 picks a photo of the gallery, cropped
		StartJobsTest.press(create, R.id.act_circle_create_iv_group_image);
		ScreenLayoutsTest.pressView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos));
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Makes sure the public DCIM folder exists so the picture written next has somewhere to
		// go.
		dcim.mkdirs();
		picture(new File(dcim, "ward.png"));
		// Pressing the photos button started the gallery for a result; getNext removes that record
		// so the result can be matched to its intent.
		ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
		Activity gallery = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) find(gallery.getWindow().getDecorView(), AdapterView.class, null);
		// Position 0 is the camera tile, so position 1 is the first picture, ward.png here.
		grid.performItemClick(grid.getChildAt(1), 1, 1); // after the camera tile
		// Hands the gallery's result back to create; the cover in the create request below must
		// equal the thumb of the group_cover answer.
		shadowOf(create).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		StartJobsTest.settle();
		StartJobsTest.type(create, R.id.act_circle_create_tv_group_name, "查房小组");
		StartJobsTest.press(create, R.id.act_circle_create_tv_submit);
		StartJobsTest.settle();
		// Expected form order is uid, name, cover, members, with values encoded by
		// ScreenLayoutsTest.enc.
		assertTrue(start.requests.toString(), start.requests.toString().contains("/zlzs/v9/circle/group_create uid=42&name="
				+ ScreenLayoutsTest.enc("查房小组") + "&cover=" + ScreenLayoutsTest.enc("https://img.example/g9.png") + "&members=7%2C8"));
		Intent chat = start.nextActivity();
		// The chat is opened by a URI whose targetId is "group" plus the new id 9 and whose last
		// path segment is the conversation type.
		assertEquals("group9", chat.getData().getQueryParameter("targetId"));
		assertEquals("group", chat.getData().getLastPathSegment());
	}

	@Test
	public void renameTheGroup() throws Exception {
		Activity detail = groupDetail();
		StartJobsTest.press(detail, R.id.act_circle_group_detail_ll_group_name);
		Activity rename = forResult(detail, CircleUpdateGroupNameActivity.class);
		// The field starts with the name from the group_info answer set up in groupDetail.
		assertEquals("心内科群", ((TextView) rename.findViewById(R.id.act_circle_update_et_groups_name)).getText().toString());
		StartJobsTest.type(rename, R.id.act_circle_update_et_groups_name, "心内科查房群");
		StartJobsTest.press(rename, R.id.title_tv_right);
		StartJobsTest.settle();
		assertTrue(start.requests.toString().contains("/zlzs/v9/circle/group_name uid=42&groupid=5&name=" + ScreenLayoutsTest.enc("心内科查房群")));
		// The detail screen's label is checked only after the rename screen's result is handed
		// back.
		returnTo(detail, rename);
		assertEquals("心内科查房群", ((TextView) detail.findViewById(R.id.act_circle_group_detail_tv_group_name)).getText().toString());
	}

	@Test
	public void setMyNicknameInTheGroup() throws Exception {
		Activity detail = groupDetail();
		assertEquals("张医生", ((TextView) detail.findViewById(R.id.act_circle_group_detail_tv_nickname)).getText().toString());
		StartJobsTest.press(detail, R.id.act_circle_group_detail_ll_nickname);
		// The nickname screen reuses the input id act_circle_update_et_groups_name.
		Activity nickname = forResult(detail, CircleUpdateNickNameInGroupActivity.class);
		StartJobsTest.type(nickname, R.id.act_circle_update_et_groups_name, "张主任");
		StartJobsTest.press(nickname, R.id.title_tv_right);
		StartJobsTest.settle();
		assertTrue(start.requests.toString().contains("/zlzs/v9/circle/group_nickname uid=42&groupid=5&nickname=" + ScreenLayoutsTest.enc("张主任")));
		returnTo(detail, nickname);
		assertEquals("张主任", ((TextView) detail.findViewById(R.id.act_circle_group_detail_tv_nickname)).getText().toString());
	}

	@Test
	public void removeAMemberOfMyGroup() throws Exception {
		Activity detail = groupDetail();
		GridView members = (GridView) detail.findViewById(R.id.act_circle_group_detail_gv_members);
		assertEquals(5, members.getChildCount()); // three members, add, remove (the group is mine)
		// Child 4 is the remove tile: members fill children 0 to 2, add is 3 and remove is 4.
		ScreenLayoutsTest.pressView(members.getChildAt(4).findViewById(R.id.adapter_group_member_iv_portrait));
		Activity remove = forResult(detail, CircleRemoveMemberActivity.class);
		ListView list = (ListView) remove.findViewById(R.id.act_circle_remove_member_lv);
		// The removal list leaves out 张医生, uid 42, the logged-in creator.
		assertFalse(StartJobsTest.texts(list).contains("张医生"));
		ScreenLayoutsTest.pressRow(list, "王医生");
		StartJobsTest.press(remove, R.id.title_tv_right);
		// Confirms the prompt; the delete request is checked after that.
		ScreenLayoutsTest.pressView(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok));
		StartJobsTest.settle();
		// members=8 is 王医生's uid in the group_info answer.
		assertTrue(start.requests.toString().contains("/zlzs/v9/circle/group_member_delete uid=42&groupid=5&members=8"));
		assertEquals("踢除成功", ShadowToast.getTextOfLatestToast());
		returnTo(detail, remove);
		shadowOf(Looper.getMainLooper()).idle();
		// One of three members removed: two members plus add and remove give 4 children.
		assertEquals(4, members.getChildCount());
		assertFalse(StartJobsTest.texts(members).contains("王医生"));
	}

	@Test
	public void inviteAContactToMyGroup() throws Exception {
		Activity detail = groupDetail();
		GridView members = (GridView) detail.findViewById(R.id.act_circle_group_detail_gv_members);
		// Child 3 is the add tile, which opens the contact picker for a result.
		ScreenLayoutsTest.pressView(members.getChildAt(3).findViewById(R.id.adapter_group_member_iv_portrait));
		start.overrides.put("/v9/circle/friend", "{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"8\",\"name\":\"王医生\",\"letters\":\"W\"},"
				+ "{\"id\":\"9\",\"name\":\"赵医生\",\"letters\":\"Z\"}]}");
		Activity choose = forResult(detail, CircleSelectContactsActivity.class);
		StartJobsTest.settle();
		ScreenLayoutsTest.pressRow((ViewGroup) choose.findViewById(R.id.act_choose_member_lv), "赵医生");
		// Appends 赵医生 to the members array of the group_info answer before confirming, so the
		// detail screen's next fetch returns four members: four plus add and remove make the 6
		// children checked below.
		start.overrides.put("/zlzs/v9/circle/group_info", start.overrides.get("/zlzs/v9/circle/group_info")
				.replace("]}}", ",{\"uid\":\"9\",\"name\":\"赵医生\"}]}}"));
		StartJobsTest.press(choose, R.id.title_tv_right);
		StartJobsTest.settle();
		// Unlike the other group requests, the invite path is checked without the /zlzs prefix.
		assertTrue(start.requests.toString().contains("/v9/circle/group_member_invite uid=42&groupid=5&members=9"));
		returnTo(detail, choose);
		StartJobsTest.settle();
		assertEquals(6, members.getChildCount());
		assertTrue(StartJobsTest.texts(members).contains("赵医生"));
	}

	@Test
	public void saveTheGroupQrCode() throws Exception {
		Activity detail = groupDetail();
		StartJobsTest.press(detail, R.id.act_circle_group_detail_tv_qrcode);
		Intent open = start.nextActivity();
		// The qrcode_url from group_info is passed to the QR screen in the qrCodePath extra.
		assertEquals("https://img.example/qr5.png", open.getStringExtra("qrCodePath"));
		Activity qr = Robolectric.buildActivity(CircleGroupQRCodeActivity.class, open).setup().get();
		assertEquals("心内科群", ((TextView) qr.findViewById(R.id.act_circle_group_qrcode_tv_name)).getText().toString());
		StartJobsTest.press(qr, R.id.title_tv_right);
		// Saving writes a JPEG named after the group, 心内科群 followed by 二维码.jpg, into app.saveDir;
		// a nonzero length shows bytes were written.
		assertTrue(new File(app.saveDir, "心内科群二维码.jpg").length() > 0);
	}

	@Test
	public void reportTheGroup() throws Exception {
		Activity detail = groupDetail();
		StartJobsTest.press(detail, R.id.act_circle_group_detail_tv_report);
		Activity report = Robolectric.buildActivity(CircleReportActivity.class, start.nextActivity()).setup().get();
		StartJobsTest.press(report, R.id.circle_report_rb_fraud);
		StartJobsTest.press(report, R.id.title_tv_right);
		StartJobsTest.settle();
		// The fraud radio button sends content=欺诈, encoded.
		assertTrue(start.requests.toString().contains("/zlzs/v9/circle/group_complaint uid=42&groupid=5&content=" + ScreenLayoutsTest.enc("欺诈")));
		// Once the complaint is sent, the next started screen is the success screen.
		assertEquals(CircleReportSuccessActivity.class.getName(), start.nextActivity().getComponent().getClassName());
	}

	@Test
	public void touchingTheLastLetterOfTheIndexShowsItsContacts() throws Exception {
		StringBuilder friends = new StringBuilder();
		for (char letter = 'A'; letter <= 'Z'; letter++) {
			// Builds 26 friends from A to Z with ids 100 plus the letter's char code, so A gets
			// 165 and Z gets 190, and names such as "Amber" and "Zmber".
			friends.append(",{\"id\":\"").append(100 + letter).append("\",\"name\":\"").append(letter).append("mber\"}");
		}
		// substring(1) drops the leading comma before the first entry.
		start.overrides.put("/zlzs/v9/circle/friend", "{\"code\":200,\"msg\":\"\",\"data\":[" + friends.substring(1) + "]}");
		Activity contacts = Robolectric.buildActivity(CircleContactsActivity.class).setup().get();
		StartJobsTest.settle();
		View index = contacts.findViewById(R.id.act_circle_contacts_sidebar);
		// The index is taken as 28 equal slots (↑, A..Z, #); counting ↑ as slot 0, Z is slot 26,
		// so its centre lies at 26.5/28 of the height, e.g. y = 530 on a 560 px bar.
		float y = index.getHeight() * 26.5f / 28; // "Z" of ↑ A..Z #
		// A DOWN and an UP at the same point, x 5, ten milliseconds apart, form one touch.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) contacts.findViewById(R.id.act_circle_contacts_lv);
		// With 26 rows, a first visible position above 20 means the list jumped near its end.
		assertTrue(list.getFirstVisiblePosition() > 20); // scrolled to the end
		ScreenLayoutsTest.shownRow(list, "Zmber");
		// the letter over the list is the first row's
		String first = StartJobsTest.texts(list.getChildAt(0)).split("\n")[0];
		// The title over the list must equal the first character of the first visible row's first
		// line.
		assertEquals(first.substring(0, 1), ((TextView) contacts.findViewById(R.id.act_circle_contacts_tv_top_title)).getText().toString());
	}

	@Test
	public void doNotDisturbKeepsCircleMessagesOffTheLockScreen() throws Exception {
		// the start connects the circle (AutoLoginService starts AutoRongCloudService), which keeps the user's own card
		Robolectric.buildService(AutoRongCloudService.class, new Intent()).create().startCommand(0, 1);
		StartJobsTest.settle();
		// In restricted input mode the KeyguardManager reports the keyguard as showing, so
		// arriving messages are treated as arriving on a locked screen.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier started activities so the next check sees only what the arriving message
		// starts.
		shadowOf(app).clearNextStartedActivities();
		arrives("明早八点查房");
		// While locked and with notifications on, a message posts one notification and starts
		// LockMsgDialog.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(LockMsgDialog.class.getName(), start.nextActivity().getComponent().getClassName());

		Activity settings = Robolectric.buildActivity(CircleMessageSettingActivity.class).setup().get();
		StartJobsTest.press(settings, R.id.act_circle_new_message_swbtn); // 新消息通知 off: do not disturb
		arrives("下午会诊");
		// The count stays at 1 and no screen starts: the second message gets neither.
		assertEquals(1, shadowOf(notifications).size());
		assertNull(shadowOf(app).getNextStartedActivity());

		// the next start of the process: its switch starts on, the stored setting still says do not disturb
		app.notifyEnabled = true;
		// With notifyEnabled set back on, the third message raises the count to 2 but still starts
		// no lock dialog.
		arrives("晚上值班");
		assertEquals(2, shadowOf(notifications).size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A circle message arrives (the IM stand-in hands a message to oneself to the app's listener). */
	private static void arrives(String text) throws Exception {
		// Sent to iiyi42 as a private conversation; the last three arguments are left null.
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "iiyi42",
				TextMessage.obtain(text), null, null, null);
		StartJobsTest.settle();
	}

	/** The group's detail screen, opened from its chat's title bar (the group is mine; three members). */
	private Activity groupDetail() throws Exception {
		// Group 5 has creator 42, so the group is the user's, and three members with uids 42, 7
		// and 8.
		start.overrides.put("/zlzs/v9/circle/group_info", "{\"code\":200,\"msg\":\"\",\"data\":{\"id\":\"5\",\"name\":\"心内科群\","
				+ "\"cover\":\"\",\"mine_status\":\"in\",\"creator\":\"42\",\"qrcode_url\":\"https://img.example/qr5.png\",\"members\":["
				+ "{\"uid\":\"42\",\"name\":\"张医生\"},{\"uid\":\"7\",\"name\":\"李医生\"},{\"uid\":\"8\",\"name\":\"王医生\"}]}}");
		Activity chat = chatScreen(openChat(Conversation.ConversationType.GROUP));
		// The chat's right title icon opens the group's detail screen.
		StartJobsTest.press(chat, R.id.title_iv_right);
		Activity detail = Robolectric.buildActivity(CircleGroupDetailActivity.class, start.nextActivity()).setup().get();
		StartJobsTest.settle();
		return detail;
	}

	/** The screen the activity opened for a result. */
	private static Activity forResult(Activity activity, Class<? extends Activity> screen) {
		// peek leaves the record in place so returnTo can later take it with getNext and pass its
		// intent back.
		ShadowActivity.IntentForResult opened = shadowOf(activity).peekNextStartedActivityForResult();
		assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, opened.intent).setup().get();
	}

	/** Hands the result the finished screen set back to the activity that opened it. */
	private static void returnTo(Activity activity, Activity finished) {
		// The child must have finished, having set its result, before that result is handed back.
		assertTrue(finished.isFinishing());
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(opened.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void picture(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 4×4 ARGB PNG is enough for a decodable picture; try-with-resources closes the
			// stream even when compress throws.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Sends two texts and a picture in a chat screen, opens it again and returns what it shows. */
	private String chat(Conversation.ConversationType type) throws Exception {
		Intent open = openChat(type);
		Activity chat = chatScreen(open);
		// The first EditText under the decor view is taken as the chat input.
		EditText input = (EditText) find(chat.getWindow().getDecorView(), EditText.class, null);
		input.setText("今天门诊几点");
		// The send button is found again by its text for each send.
		find(chat.getWindow().getDecorView(), TextView.class, "发送").performClick();
		input.setText("下午两点");
		find(chat.getWindow().getDecorView(), TextView.class, "发送").performClick();
		// An empty input after the second send shows each send clears the field.
		assertEquals("", input.getText().toString());
		find(chat.getWindow().getDecorView(), TextView.class, "图片").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// Pressing 图片 starts an ACTION_PICK for a result; the picked file's URI comes back with
		// RESULT_OK.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(app.getCacheDir(), "x-ray.png");
		picture(picture);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();

		// A new screen from the same intent must still list all three messages, so they outlive
		// the first screen.
		Activity again = chatScreen(open);
		ListView list = (ListView) find(again.getWindow().getDecorView(), ListView.class, null);
		assertEquals(3, list.getCount());
		// texts of the list shows only the two texts, each followed by a newline; the picture row
		// adds no text.
		assertEquals("今天门诊几点\n下午两点\n", StartJobsTest.texts(list));
		// Position 2 holds the picture, the third message; it keeps the picked file's URI and the
		// SEND direction.
		Message picked = (Message) list.getItemAtPosition(2);
		assertEquals(Uri.fromFile(picture), ((ImageMessage) picked.getContent()).getLocalUri());
		assertEquals(Message.MessageDirection.SEND, picked.getMessageDirection());
		return StartJobsTest.texts(again);
	}

	/** Opens a chat as a user does: a friend's page "发消息", or a group of "我的群组". */
	private Intent openChat(Conversation.ConversationType type) throws Exception {
		// Private: a friend's home page for uId 7 with isfriend 1 and its next button; group: row
		// 0 of my groups, whose only entry is group 5.
		if (type == Conversation.ConversationType.PRIVATE) {
			start.overrides.put("/zlzs/v9/circle/home", "{\"code\":200,\"msg\":\"\",\"data\":{\"uid\":\"7\",\"name\":\"李医生\",\"isfriend\":1}}");
			Activity home = Robolectric.buildActivity(CircleGroupMemberHomeActivity.class, new Intent().putExtra("uId", "7")).setup().get();
			StartJobsTest.settle();
			StartJobsTest.press(home, R.id.act_circle_group_member_home_tv_next);
		} else {
			start.overrides.put("/zlzs/v9/circle/group_mine", "{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"5\",\"name\":\"心内科群\",\"cover\":\"\"}]}");
			Activity groups = Robolectric.buildActivity(CircleMyGroupActivity.class).setup().get();
			StartJobsTest.settle();
			ListView list = (ListView) groups.findViewById(R.id.act_circle_my_group_lv_grouplist);
			list.performItemClick(list.getChildAt(0), 0, 0);
		}
		// Either path leaves the chat's intent as the next started activity.
		return start.nextActivity();
	}

	private static Activity chatScreen(Intent intent) throws Exception {
		Activity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		StartJobsTest.settle();
		return chat;
	}

	/** The first view of a class (showing a text, when given) in a view and its children. */
	private static View find(View view, Class<?> type, String text) {
		// The text test casts to TextView, so a text may be given only with TextView or a subclass
		// such as EditText; the search is depth-first, parents before children, and returns null
		// when nothing matches.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
