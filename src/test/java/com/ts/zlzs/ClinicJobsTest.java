/*
 * End-to-end Robolectric tests of the clinic tab, run against the example answers served by the
 * StartJobsTest host and a ClinicSocketStandIn listening on a free local port. The socket address
 * reaches the app through the system property zlzs.clinic.socket. Screens are only ever opened
 * through open(), which records their controllers so that tearDown destroys them, newest first.
 * next() builds whatever activity the last action started. Answers are changed through
 * host.overrides before the screen that asks for them opens, and the requests sent are checked by
 * matching the host's request log in assertSent. setUp resets the local broadcast singleton, then
 * prepares the host, then starts the socket; tearDown undoes these steps in reverse order.
 */
package com.ts.zlzs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.devserver.ClinicSocketStandIn;
import com.ts.zlzs.ui.avchat.activity.AVChatActivity;
import com.ts.zlzs.ui.clinic.ChatHistoryActivity;
import com.ts.zlzs.ui.clinic.ChatRoomActivity;
import com.ts.zlzs.ui.clinic.ImChatActivity;
import com.ts.zlzs.ui.cliniccenter.microvideo.MVUploadManageActivity;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.ui.clinic.ClinicActivity;
import com.ts.zlzs.utils.videoplayer.JKYVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the 诊所 tab, against README's example answers and the clinic socket stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClinicJobsTest {

	/**
	 * A StartJobsTest instance is used as the host. Its setUp and tearDown are called by hand from
	 * this class's own setUp and tearDown.
	 */
	private final StartJobsTest host = new StartJobsTest();
	private ClinicSocketStandIn socket;
	private Activity main;
	/**
	 * The newest screen sits at index 0, so screens.get(0) is the screen opened last.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// a fresh process: the local broadcasts of an earlier test's screens don't reach this one
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		host.setUp();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		socket = new ClinicSocketStandIn(port);
		socket.start();
		// The property is set after the socket has started, so the app connects to a server that
		// is already listening.
		System.setProperty("zlzs.clinic.socket", "ws://127.0.0.1:" + port + "/ws");
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<? extends Activity> screen : screens) {
			// The screens are destroyed newest first.
			screen.pause().stop().destroy(); // its observers of the IM stand-in's (static) services go with it
		}
		System.clearProperty("zlzs.clinic.socket");
		socket.stop();
		host.tearDown();
	}

	@Test
	public void openAndCloseTheClinic() throws Exception {
		Activity clinic = openClinic();
		// Both the token refresh and the clinic index request must be in the log before the socket
		// status is read.
		assertSent("/zlzs/v9/clinique/refresh_token", "docid=1001");
		assertSent("/im/soft/clinic_index", "sid=s1001");
		assertEquals("online", socket.statusOf("s1001"));
		assertTrue(host.app.isClinicConnected());

		StartJobsTest.press(clinic, R.id.title_iv_right);
		// The menu behind the right title button is a dialog, so its items are searched under the
		// dialog's decor view rather than the screen's.
		tap(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭诊所"));
		StartJobsTest.settle();
		assertTrue(clinic.isFinishing());
		assertFalse(host.app.isClinicConnected());
		assertEquals("offline", socket.statusOf("s1001"));
	}

	@Test
	public void patientQueueListsPatientsFiltersVisitsAndTogglesTheStatus() throws Exception {
		Activity clinic = openClinic();
		assertSent("/im/soft/accept_list", "sid=s1001");
		assertTrue(StartJobsTest.texts(clinic).contains("王女士"));

		StartJobsTest.press(clinic, R.id.frag_clinic_top_textview);
		drawFrames(clinic);
		StartJobsTest.settle();
		// The visit list is only requested after the top tab has been switched and its animation
		// drawn to the end.
		assertSent("/im/soft/visit_list", "date=0&tag_id=0&page=1");
		assertTrue(StartJobsTest.texts(clinic), StartJobsTest.texts(clinic).contains("李先生"));

		StartJobsTest.press(clinic, R.id.frag_clinic_bottom_label_filtrate);
		tap(viewWithText(clinic.findViewById(R.id.frag_clinic_bottom_labels), "高血压"));
		StartJobsTest.settle();
		assertSent("/im/soft/visit_list", "date=0&tag_id=1&page=1");

		StartJobsTest.press(clinic, R.id.frag_clinic_bottom_date);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartJobsTest.settle();
		// The date is matched as a pattern, because the positive button keeps whatever day the
		// picker shows, which depends on when the test runs.
		assertSent("/im/soft/visit_list", "date=\\d{4}-\\d{2}-\\d{2}&tag_id=1&page=1");

		StartJobsTest.press(clinic, R.id.title_iv_right);
		tap(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "只接付费患者"));
		StartJobsTest.settle();
		// Choosing 只接付费患者 changes the status both on the socket and in the app's field, and the
		// clinic stays open.
		assertEquals("busy", socket.statusOf("s1001"));
		assertEquals("busy", host.app.curClinicStatus);
		assertFalse(clinic.isFinishing());
	}

	/** A row of the visit list (回访区) opens its own patient's history. */
	@Test
	public void aVisitRowOpensItsPatientsHistory() throws Exception {
		Activity clinic = openClinic();
		StartJobsTest.press(clinic, R.id.frag_clinic_top_textview);
		drawFrames(clinic);
		StartJobsTest.settle();
		clickItem(clinic, "李先生");
		Intent next = host.nextActivity();
		assertEquals(ChatHistoryActivity.class.getName(), next.getComponent().getClassName());
		// The openid p8 comes from the example visit list answer, which shows that the row's own
		// patient was passed on.
		assertEquals("p8", ((ConversationItem) next.getSerializableExtra("patient_info")).getOpenid());
	}

	@Test
	public void theClinicsJobsAskForAnAccreditedDoctorAndAnOpenClinic() throws Exception {
		// Takes the stored login answer and changes its kuaiwen_renzhen field from "1" to "0".
		// This is the only difference from the other tests.
		host.overrides.put("/zlzs/v9/user/login", new String(Files.readAllBytes(new File("answers/zlzs/v9/user/login.json").toPath()),
				StandardCharsets.UTF_8).replace("\"kuaiwen_renzhen\":\"1\"", "\"kuaiwen_renzhen\":\"0\""));
		host.logIn();
		main = open(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 1)));
		StartJobsTest.settle();
		clickItem(main, "在线接诊");
		StartJobsTest.settle();
		assertEquals("您的帐号暂时无法使用该功能", ShadowToast.getTextOfLatestToast());
		// A null status means the socket never saw this session come online.
		assertNull(socket.statusOf("s1001"));

		StartJobsTest.press(main, R.id.frag_clinic_opened_tv_center);
		clickItem(next(), "本地患者");
		clickItem(next(), "孙先生");
		StartJobsTest.settle();
		assertEquals("您还未开启接诊，不能接诊患者", ShadowToast.getTextOfLatestToast());
		// The toast and the empty list of started activities together show that the chat was
		// refused.
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void revisitAPatientFromAPaidRecommendation() throws Exception {
		openClinic();
		StartJobsTest.press(main, R.id.frag_clinic_opened_tv_center);
		Activity center = next();
		clickItem(center, "推荐详情");
		Activity detail = next();
		tap(viewWithText(detail.findViewById(R.id.act_cliniccenter_recommend_detail_tab), "已支付"));
		StartJobsTest.settle();
		assertSent("/zlzs/v9/clinique/recommend_order", "docid=1001&type=paid&page=1");
		// The skip of 1 passes over the first view showing 已支付, and the row is found from the
		// second.
		View paidRow = rowOf(viewWithText(detail.getWindow().getDecorView(), "已支付", 1));
		assertTrue(StartJobsTest.texts(paidRow).contains("赵女士"));
		paidRow.findViewById(R.id.adapter_recommend_unpay_btn_returnvisit).performClick();
		StartJobsTest.settle();
		// The return visit is requested for p9 with to=visit before the chat is started.
		assertSent("/im/soft/user", "sid=s1001&openid=p9&to=visit");
		Intent chat = host.nextActivity();
		assertEquals(ImChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("p9", ((ConversationItem) chat.getSerializableExtra("patient_info")).getOpenid());
	}

	@Test
	public void aLocalPatientOpensTheChat() throws Exception {
		openClinic();
		StartJobsTest.press(main, R.id.frag_clinic_opened_tv_center);
		clickItem(next(), "本地患者");
		Activity patients = next();
		assertSent("/im/soft/local_patient", "page=1&count=10&sid=s1001&type=all");
		clickItem(patients, "孙先生");
		StartJobsTest.settle();
		assertSent("/im/soft/check_chat_status", "sid=s1001&openid=p5");
		Activity chat = next();
		assertEquals(ImChatActivity.class, chat.getClass());
		assertTrue(StartJobsTest.texts(chat).contains("孙先生"));
		assertTrue(StartJobsTest.texts(chat).contains("医生您好，我最近血压偏高"));
	}

	@Test
	public void aChatShowsAMessageWithAnOpenImageTag() throws Exception {
		// The first message's body is only the tag [img]. The check below expects the message that
		// follows it to be shown all the same.
		host.overrides.put("/zlzs/v9/clinique/history_point", "{\"code\":200,\"msg\":\"\",\"data\":[{\"msgid\":\"m1\",\"from\":\"p5\","
				+ "\"sendtime\":1765000000,\"type\":0,\"body\":{\"msg\":\"[img]\"}},{\"msgid\":\"m2\",\"from\":\"p5\",\"sendtime\":1765000060,"
				+ "\"type\":0,\"body\":{\"msg\":\"医生您好\"}}]}");
		assertTrue(StartJobsTest.texts(openLocalPatientsChat()).contains("医生您好"));
	}

	@Test
	public void anAudioCallEndsAsTheCallServiceAnswers() throws Exception {
		// With video 0 and audio 1, the more panel should offer 语音接诊 and not 视频接诊.
		host.overrides.put("/zlzs/v9/clinique/chat_info", "{\"code\":200,\"msg\":\"\",\"data\":{\"video\":0,\"audio\":1}}");
		Activity chat = openLocalPatientsChat();
		assertSent("/zlzs/v9/clinique/chat_info", "docid=1001&openid=p5");
		// The permission is granted before the panel is opened, so the call can start without a
		// permission request.
		shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		StartJobsTest.press(chat, R.id.view_chat_btn_more);
		StartJobsTest.settle();
		assertFalse(StartJobsTest.texts(chat).contains("视频接诊"));
		clickItem(chat, "语音接诊");
		Activity call = next();
		assertEquals(AVChatActivity.class, call.getClass());
		assertTrue(StartJobsTest.texts(call).contains("对方无法接通，请稍后再试"));
		assertEquals("对方无法接通，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(call.isFinishing());
	}

	@Test
	public void aFreeChatsCountdownStopsAtZeroAndRunsAgainWhenTheDoctorAddsTime() throws Exception {
		// A valid_time of 0 makes the countdown start at 00:00, and a delay_time of 300 s is shown
		// as 续时5分钟.
		host.overrides.put("/im/soft/chat_remain_time", "{\"code\":200,\"msg\":\"\",\"data\":{\"is_show\":\"1\",\"valid_time\":0,\"delay_time\":300}}");
		host.overrides.put("/im/soft/chat_delay", "{\"code\":200,\"msg\":\"\",\"data\":300}");
		Activity chat = openLocalPatientsChat();
		TextView left = (TextView) chat.findViewById(R.id.stub_imchat_tv_time_left);
		assertEquals("免费咨询剩余时长 00:00", left.getText().toString());

		View add = chat.findViewById(R.id.stub_imchat_tv_time_add);
		assertEquals("续时5分钟", ((TextView) add).getText().toString());
		// Lets 550 ms of real time pass before the click, as clickItem does. The click goes to the
		// label's parent, which is the view that takes it.
		Thread.sleep(550);
		((View) add.getParent()).performClick();
		StartJobsTest.settle();
		assertSent("/im/soft/chat_delay", "sid=s1001&openid=p5&delay_time=300");
		// After the 300 s are added, 05:00 alone would not pass the check: at least one second
		// must already have been counted down.
		assertTrue(left.getText().toString(), left.getText().toString().startsWith("免费咨询剩余时长 04:"));
	}

	@Test
	public void aLectureChatRoomTakesTwoMessages() throws Exception {
		openClinic();
		clickItem(main, "医生讲座");
		// The first press shows an introduction screen, which is left by going back. The second
		// press, made after the override is in place, opens the list.
		next().onBackPressed(); // the lectures' introduction, shown the first time
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINESE);
		// The lecture's date, start and end must fall on one day. If now plus two hours crosses
		// midnight, the end becomes 23:59. For example, at 23:00 the later time is on the next
		// day, so the end is 23:59.
		long now = System.currentTimeMillis(); // a lecture that started now, on for two hours
		String end = day.format(now + 7200000).equals(day.format(now)) ? time.format(now + 7200000) : "23:59";
		host.overrides.put("/im/soft/lecture_list", "{\"code\":200,\"msg\":\"\",\"data\":[{\"title\":\"高血压的长期管理\","
				+ "\"status\":\"1\",\"date\":\"" + day.format(now) + "\",\"start_time\":\"" + time.format(now)
				+ "\",\"end_time\":\"" + end + "\",\"group_id\":\"room88\"}]}");
		clickItem(main, "医生讲座");
		Activity lectures = next();
		assertSent("/im/soft/lecture_list", "sid=s1001&page=1&count=10");
		tap(viewWithText(lectures.getWindow().getDecorView(), "开讲"));
		StartJobsTest.settle();
		Activity room = next();
		assertEquals(ChatRoomActivity.class, room.getClass());
		for (String text : new String[]{"今晚的讲座开始了", "欢迎大家提问"}) {
			StartJobsTest.type(room, R.id.view_chat_et_text_input, text);
			StartJobsTest.press(room, R.id.view_chat_btn_send);
			StartJobsTest.settle();
			assertTrue(StartJobsTest.texts(room).contains(text)); // the newest message, scrolled to
		}
		ListView messages = room.findViewById(R.id.view_listview_pull2refresh);
		// Header and footer rows are subtracted, so exactly the two messages that were sent are
		// counted.
		assertEquals(2, messages.getCount() - messages.getHeaderViewsCount() - messages.getFooterViewsCount());
	}

	@Test
	public void recordAMicroVideoUpToTheUploadList() throws Exception {
		openClinic();
		shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		clickItem(main, "微视频");
		Activity home = next();
		assertSent("/im/soft/v_list", "sid=s1001&status=wait");
		StartJobsTest.press(home, R.id.act_mv_home_flay_claim);
		Activity question = next();
		assertTrue(StartJobsTest.texts(question).contains("高血压患者能喝咖啡吗？"));
		StartJobsTest.press(question, R.id.act_mv_question_tv_recording);
		Activity recorder = next();
		StartJobsTest.press(recorder, R.id.act_mv_recoder_tv_record);
		// The recorder starts the video capture intent for a result, and the shadow gives back the
		// intent it used.
		Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output is a content Uri. The file behind it is the one named by its last segment
		// inside host.app.storageDir.
		assertEquals("content", output.getScheme());
		// the camera app records into the file behind the Uri it was handed
		Files.write(new File(host.app.storageDir, output.getLastPathSegment()).toPath(), new byte[2048]);
		// The result is delivered only after 2048 bytes have been written to that file, so the
		// recorder finds the recording in place when it handles the result.
		shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(recorder.isFinishing());
		Activity uploads = next();
		assertEquals(MVUploadManageActivity.class, uploads.getClass());
		assertTrue(StartJobsTest.texts(uploads), StartJobsTest.texts(uploads).contains("高血压患者能喝咖啡吗？"));
	}

	@Test
	public void aMicroVideoPlaysAgainFromItsCoverAfterItsScreenWasLeft() throws Exception {
		host.overrides.put("/im/soft/v_detail", "{\"code\":200,\"msg\":\"\",\"data\":{\"id\":\"q3\",\"title\":\"糖尿病人能吃水果吗？\","
				+ "\"status\":\"normal\",\"video_url\":\"/mv/q3.mp4\",\"video_img\":\"\",\"duration\":\"60\"}}");
		// Registers a 60 s clip under the same path as video_url, with no preparation delay, so
		// the shadow MediaPlayer can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/mv/q3.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		openClinic();
		clickItem(main, "微视频");
		StartJobsTest.press(next(), R.id.act_mv_home_flay_pass);
		clickItem(next(), "糖尿病人能吃水果吗？");
		Activity details = next();
		assertSent("/im/soft/v_detail", "sid=s1001&id=q3");
		JKYVideoPlayer player = (JKYVideoPlayer) details.findViewById(R.id.act_mv_notice_details_jkyvideoplayer);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(player.findViewById(R.id.view_jky_palyer_surfaceView))).getFakeSurfaceHolder();
		// Until the surface is created, the player has nothing to draw on.
		surface(holder, true); // the display makes the player's surface as the screen is drawn
		StartJobsTest.press(details, R.id.act_mv_notice_details_iv_play);
		StartJobsTest.press(details, R.id.view_jky_player_tv_continue); // play on the mobile network
		MediaPlayer first = player.getMediaPlayer();
		assertTrue(first.isPlaying());

		// screens.get(0) is the details screen, the one opened last.
		screens.get(0).pause(); // the cover comes back and the hidden player's surface goes
		surface(holder, false);
		screens.get(0).resume();
		StartJobsTest.press(details, R.id.act_mv_notice_details_iv_play);
		surface(holder, true);
		shadowOf(Looper.getMainLooper()).idle();
		// The first MediaPlayer must have been released (END) and a new one must be playing,
		// rather than the old one being resumed.
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(first)).getState());
		assertTrue(player.getMediaPlayer().isPlaying());
	}

	/** The display makes or takes away a surface. */
	private static void surface(ShadowSurfaceView.FakeSurfaceHolder holder, boolean made) {
		// The callbacks are iterated over a copy, so a callback that registers or removes
		// callbacks on the holder cannot break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			if (made) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	/** Opens the chat with 孙先生 from the clinic's 本地患者 list. */
	private Activity openLocalPatientsChat() throws Exception {
		openClinic();
		StartJobsTest.press(main, R.id.frag_clinic_opened_tv_center);
		clickItem(next(), "本地患者");
		clickItem(next(), "孙先生");
		StartJobsTest.settle();
		return next();
	}

	/** Opens the screen the last tap started. */
	private Activity next() throws Exception {
		Intent intent = host.nextActivity();
		// asSubclass throws ClassCastException if the started component is not an Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = open(Robolectric.buildActivity(screen, intent));
		StartJobsTest.settle();
		return activity;
	}

	/** Taps the item of a list or grid on the screen that shows the text. */
	private static void clickItem(Activity activity, String text) throws InterruptedException {
		View row = rowOf(viewWithText(activity.getWindow().getDecorView(), text));
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		// 550 ms of real time pass before each item click.
		Thread.sleep(550);
		int position = list.getPositionForView(row);
		// The item id is read from the adapter at that position, as a real tap would report it.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of a list or grid that holds the view. */
	private static View rowOf(View view) {
		// The view must lie inside an AdapterView. Otherwise the walk reaches the window's root
		// view, whose parent is not a View, and the cast fails.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Shows a screen; it is closed after the test. */
	private <T extends Activity> T open(ActivityController<T> controller) {
		// The controller is added at the front before the screen is set up, so tearDown also
		// destroys a screen whose setup failed.
		screens.add(0, controller);
		return controller.setup().get();
	}

	/** Draws the screen for a second of frames, as the display does, so that its view animations run to their end. */
	private static void drawFrames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// The size is kept at least 1 because Bitmap.createBitmap rejects a width or height of 0,
		// which a window not yet laid out can report.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888));
		// 5 frames with 250 ms of looper time after each make the second of frames.
		for (int i = 0; i < 5; i++) {
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** Taps a view as a finger does: the tap goes to the nearest view that takes clicks. */
	private static void tap(View view) {
		// The same precondition as rowOf applies: some ancestor must be clickable before the
		// window root is reached.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The first view under root showing the text. */
	private static View viewWithText(View root, String text) {
		return viewWithText(root, text, 0);
	}

	/** The view under root showing the text, after skipping as many others showing it. */
	private static View viewWithText(View root, String text, int skip) {
		List<View> found = new ArrayList<>();
		collect(root, text, found);
		// On failure, the message lists every text on the screen. A skip of n needs at least n + 1
		// matching views.
		assertTrue("no view shows " + text + " in\n" + StartJobsTest.texts(root), found.size() > skip);
		return found.get(skip);
	}

	private static void collect(View view, String text, List<View> found) {
		// The text must match exactly; a view that only contains it is not found. Matches are
		// collected depth first, in child order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), text, found);
		}
	}

	/** A request to the path was sent with the parameters. */
	private void assertSent(String path, String params) {
		String requests = host.requests.toString();
		// The path and the params are inserted as regular expressions, which lets the date check
		// use \d. (?s) lets .* cross lines, while [^\n]* keeps the params on the same log line as
		// the path. For example, "/im/soft/visit_list date=0&tag_id=1&page=1" matches the params
		// date=0&tag_id=1&page=1.
		assertTrue(requests, requests.matches("(?s).*" + path + " [^\\n]*\\b" + params + "\\b.*"));
	}

	/** Logs in, presses 在线接诊 on the 诊所 tab and opens the clinic screen it starts. */
	private Activity openClinic() throws Exception {
		host.logIn();
		main = open(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 1)));
		StartJobsTest.settle();
		clickItem(main, "在线接诊");
		// Settles up to five more times, stopping as soon as some activity has been started; the
		// connection may take several rounds.
		for (int i = 0; i < 5 && shadowOf(host.app).peekNextStartedActivity() == null; i++) {
			StartJobsTest.settle();
		}
		// The latest toast must read 连接成功 before the started activity is taken.
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		Intent next = host.nextActivity();
		assertEquals(ClinicActivity.class.getName(), next.getComponent().getClassName());
		Activity clinic = open(Robolectric.buildActivity(ClinicActivity.class, next));
		StartJobsTest.settle();
		return clinic;
	}
}
