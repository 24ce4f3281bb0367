package com.ts.zlzs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.libs.update.UpdateService;
import com.ixvivel.libs.util.PreferenceEditor;
import com.lzy.okgo.OkGo;
import com.ts.zlzs.service.AutoLoginService;
import com.ts.zlzs.service.AutoRongCloudService;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ui.account.LoginActivity;
import com.ts.zlzs.ui.download.activity.DataSetDownloadActivity;
import com.ts.zlzs.ui.download.activity.DocumentDownloadActivity;
import com.ts.zlzs.ui.index.DocumentArticleContentActivity;
import com.ts.zlzs.ui.index.DocumentArticleListActivity;
import com.ts.zlzs.ui.index.datapack.PeiwuAndZhiNanActivity;
import com.ts.zlzs.ui.index.document.DocumentListActivity;
import com.ts.zlzs.ui.cliniccenter.AddServiceRecordActivity;
import com.ts.zlzs.ui.cliniccenter.SelectServiceTypeActivity;
import com.ts.zlzs.ui.personal.MyMsgActivity;
import com.ts.zlzs.ui.personal.SystemSettingActivity;
import com.ts.zlzs.ui.voiceanswer.AnswerRecordActivity;
import com.ts.zlzs.ui.voiceanswer.VoiceAnswerRuleActivity;
import com.ts.zlzs.apps.account.more.UpdateDialogActivity;
import com.ts.zlzs.utils.CryptoUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and its jobs, against README's example answers (answers/) served as the API stand-in serves them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private final MockWebServer server = new MockWebServer();
	final Map<String, String> overrides = new HashMap<>();
	private final Map<String, byte[]> downloads = new HashMap<>();
	final StringBuilder requests = new StringBuilder();
	ZlzsApplication app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getPath().replaceAll("\\?.*", "").replaceAll("/+$", "");
				synchronized (requests) {
					requests.append(path).append(' ').append(request.getBody().readUtf8()).append('\n');
				}
				String body = overrides.get(path);
				File file = new File("answers" + path + ".json");
				File asIs = new File("answers" + path);
				try {
					byte[] download = downloads.containsKey(path) ? downloads.get(path)
							: body == null && asIs.isFile() ? Files.readAllBytes(asIs.toPath()) : null;
					if (download != null) { // a download: the file's bytes, arriving a little at a time
						return new MockResponse().setBody(new Buffer().write(download))
								.throttleBody(64, 200, TimeUnit.MILLISECONDS);
					}
					if (body == null) {
						body = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
								: "{\"code\":200,\"msg\":\"\",\"data\":{}}";
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return new MockResponse().setBody(body);
			}
		});
		server.start();
		System.setProperty("zlzs.api.base", "http://127.0.0.1:" + server.getPort());
		app = (ZlzsApplication) RuntimeEnvironment.getApplication();
		// a fresh install: the preference singleton of an earlier test's application is dropped, the app reads its own
		Field prefs = PreferenceEditor.class.getDeclaredField("instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
		OkGo.getInstance().getCommonParams().clear(); // nor the uid and uuid an earlier test's start and login added
		app.onCreate();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		PreferenceEditor.make(app).setBooleanData("isFirstIn", false);
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("zlzs.api.base");
		server.shutdown();
	}

	@Test
	public void startNotLoggedInGoesToLogin() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		settle();
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void loginChecksInputShowsRefusalAndStoresTheUser() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		press(login, R.id.act_login_btn_login);
		assertEquals("用户名不能为空", dialogText());
		type(login, R.id.act_login_et_username, "doctor42");
		press(login, R.id.act_login_btn_login);
		assertEquals("密码不能为空", dialogText());
		settle();
		assertEquals(0, server.getRequestCount());

		overrides.put("/zlzs/v9/user/login", "{\"code\":400,\"msg\":\"用户名或密码错误\",\"data\":\"\"}");
		type(login, R.id.act_login_et_password, "wrong");
		press(login, R.id.act_login_btn_login);
		settle();
		assertEquals("用户名或密码错误", dialogText());
		assertNull(app.userInfo);

		overrides.clear();
		type(login, R.id.act_login_et_password, "secret");
		press(login, R.id.act_login_btn_login);
		settle();
		assertEquals("42", app.userInfo.uid);
		assertTrue(app.isLoggedIn);
		PreferenceEditor prefs = PreferenceEditor.make(app);
		assertTrue(prefs.getBooleanData("isLogin", false));
		assertTrue(CryptoUtil.getSecret(prefs.getStringData("user_infor_key", ""), "SECRET_KEY_PLACEHOLDER")
				.contains("\"login_password\":\"secret\""));
		Intent main = nextActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getIntExtra("tab_pos", -1));
	}

	@Test
	public void savedLoginStartsMainAndAutoLoginRefreshesTheUser() throws Exception {
		saveLogin();
		assertTrue(app.isLoggedIn);

		Robolectric.buildActivity(LoadingActivity.class).setup();
		settle();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(AutoLoginService.class.getName())) {
				Robolectric.buildService(AutoLoginService.class, service).create().startCommand(0, 1);
			}
		}
		settle();
		assertTrue(requests.toString().matches("(?s).*/zlzs/v9/user/login [^\\n]*username=doctor42&password=secret.*"));
		assertEquals("张医生", app.userInfo.realname);
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void tabsShowTheirAnswersAndKeepTheirState() throws Exception {
		logIn();
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 0)).setup().get();
		settle();
		assertTrue(texts(main).contains("房颤抗凝的新指南"));
		press(main, R.id.act_main_tv_tab_message);
		settle();
		assertTrue(texts(main).contains("本周六义诊，欢迎预约"));
		press(main, R.id.act_main_tv_tab_friend);
		settle();
		assertTrue(texts(main).contains("欢迎加入医圈"));
		press(main, R.id.act_main_tv_tab_personal);
		settle();
		assertTrue(texts(main).contains("您已连续签到3天"));
		View forum = main.findViewById(R.id.frag_tab_index_tv_search);
		press(main, R.id.act_main_tv_tab_index);
		settle();
		assertSame(forum, main.findViewById(R.id.frag_tab_index_tv_search));
		assertTrue(texts(main).contains("房颤抗凝的新指南"));
		assertFalse(texts(main).contains("欢迎加入医圈"));
		assertEquals(1, requests.toString().split("/zlzs/v9/forum/attention_forum ", -1).length - 1);
	}

	@Test
	public void logoutClearsTheSavedLoginAndOpensLogin() throws Exception {
		logIn();
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 3)).setup();
		settle();
		shadowOf(app).clearNextStartedActivities();
		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		press(settings, R.id.act_systemsetting_tv_loginout);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
		settle();
		assertFalse(app.isLoggedIn);
		assertFalse(PreferenceEditor.make(app).getBooleanData("isLogin", true));
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	/** README's example pack from its list: downloaded, paused and deleted from the task list, downloaded again, paused
	 * and resumed, unzipped into shujubao; 马上使用 then opens the pack's list. */
	@Test
	public void dataPackDownloadsPausesDeletesResumesAndOpens() throws Exception {
		Activity center = Robolectric.buildActivity(DataSetDownloadActivity.class,
				new Intent().putExtra("downloadDbType", 3)).setup().get();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_not_wifi_net_hint_btn_ok).performClick();
		assertTrue(texts(center).contains("配伍禁忌"));
		File zip = new File(StorageUtils.getDBPath(), "3_3.zip");
		RecyclerView tasks = (RecyclerView) center.findViewById(R.id.frag_taskcenter_rv_main);

		press(center, R.id.adapter_download_dataset_btn_function);
		waitFor(() -> zip.length() > 0);
		tasks.getChildAt(0).performClick();
		waitFor(() -> texts(center).contains("点击继续"));
		assertTrue(texts(center).contains("继续下载"));
		tasks.getChildAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tasks.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_common_btn01).performClick();
		waitFor(() -> texts(center).contains("免费下载"));
		assertFalse(zip.exists());

		press(center, R.id.adapter_download_dataset_btn_function);
		waitFor(() -> zip.length() > 0);
		tasks.getChildAt(0).performClick();
		waitFor(() -> texts(center).contains("继续下载"));
		press(center, R.id.adapter_download_dataset_btn_function);
		waitFor(() -> texts(center).contains("马上使用"));
		assertTrue(new File(StorageUtils.getDBPath(3)).isFile());
		press(center, R.id.adapter_download_dataset_btn_function);
		Intent list = nextActivity();
		assertEquals(PeiwuAndZhiNanActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(texts(Robolectric.buildActivity(PeiwuAndZhiNanActivity.class, list).setup().get()).contains("抗感染药"));
	}

	/** A literature item that costs coins, from its list: the cost is checked against the user's coins and confirmed,
	 * the file downloads and unzips beside its zip, 立即使用 opens it; then read offline from the downloaded list,
	 * article by article. */
	@Test
	public void literatureCostsCoinsDownloadsAndReadsOffline() throws Exception {
		logIn(); // README's user holds 10 coins
		File db = new File(app.getCacheDir(), "zlzs_applica_8_7.txt");
		SQLiteDatabase articles = SQLiteDatabase.openOrCreateDatabase(db, null);
		articles.execSQL("create table acontent (aid integer, fid integer, title text, content text)");
		articles.execSQL("insert into acontent values (1, 1, '心衰的分期', '心衰分为A、B、C、D四期。')");
		articles.close();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(db.getName()));
			out.write(Files.readAllBytes(db.toPath()));
		}
		downloads.put("/v9/literature/down", zip.toByteArray());
		overrides.put("/v9/literature/list", "{\"code\":200,\"msg\":\"\",\"data\":[{\"lid\":7,\"title\":\"心衰指南解读\","
				+ "\"describe\":\"\",\"size\":" + zip.size() + ",\"price\":5,\"type\":2}]}");

		Activity list = Robolectric.buildActivity(DocumentDownloadActivity.class, new Intent().putExtra("from", 2)
				.putExtra("fid", "3").putExtra("sortName", "心血管")).setup().get();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_not_wifi_net_hint_btn_ok).performClick();
		press(list, R.id.adapter_download_dataset_btn_function);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_cost_iyi_beans_btn_ok).performClick();
		settle();
		assertTrue(requests.toString().contains("/v7/other/coin_cost uid=42&num=5"));
		waitFor(() -> texts(list).contains("立即使用"));
		assertEquals("5", app.userInfo.coin);
		press(list, R.id.adapter_download_dataset_btn_function);
		assertEquals(StorageUtils.getDBPath(11, 7), nextActivity().getStringExtra("dbPath"));

		Activity offline = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
		settle();
		ListView documents = (ListView) offline.findViewById(R.id.activity_common_list_lv);
		assertTrue(texts(offline).contains("心衰指南解读"));
		documents.performItemClick(documents.getChildAt(0), 0, 0);
		Activity chapters = Robolectric.buildActivity(DocumentArticleListActivity.class, nextActivity()).setup().get();
		settle();
		assertTrue(texts(chapters).contains("心衰的分期"));
		ListView titles = (ListView) chapters.findViewById(R.id.activity_yingyong_document_list_lv);
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		Activity article = Robolectric.buildActivity(DocumentArticleContentActivity.class, nextActivity()).setup().get();
		settle();
		assertTrue(texts(article).contains("心衰分为A、B、C、D四期。"));
	}

	/** Settings' update check: a newer version is offered; 确定 has the update service download the APK from the
	 * stand-in and hand it to the installer. */
	@Test
	public void updateCheckDownloadsTheNewApkAndInstallsIt() throws Exception {
		logIn();
		byte[] apk = "PK\3\4 zlzs 9.9".getBytes(StandardCharsets.UTF_8);
		downloads.put("/apk/zlzs_9.9.apk", apk);
		overrides.put("/check_version", "{\"code\":200,\"msg\":\"\",\"data\":{\"version_code\":\"9.9\",\"version_msg\":"
				+ "\"修复了若干问题\",\"download_url\":\"https://iapp.healthsite.example/apk/zlzs_9.9.apk\",\"apk_name\":\"zlzs_9.9.apk\"}}");

		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		press(settings, R.id.act_systemsetting_rl_check_update);
		settle();
		assertTrue(requests.toString(), requests.toString().matches("(?s).*/check_version [^\\n]*app=zlzs_apk&version=1\\.0.*"));
		Activity prompt = Robolectric.buildActivity(UpdateDialogActivity.class, nextActivity()).setup().get();
		assertTrue(texts(prompt).contains("修复了若干问题"));
		press(prompt, R.id.dialog_update_prompt_btn_ok);
		Intent service;
		while (!(service = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(UpdateService.class.getName())) {
		}
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = nextActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(StorageUtils.getCachePath(app), "zlzs_9.9.apk").toPath()));
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void circleMessageIsNotifiedWithTheSound() throws Exception {
		saveLogin();
		// the start connects the circle (AutoLoginService starts AutoRongCloudService), which keeps the user's own card
		Robolectric.buildService(AutoRongCloudService.class, new Intent()).create().startCommand(0, 1);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// a circle message arrives (the IM stand-in hands a message to oneself to the app's listener)
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "iiyi42",
				new TextMessage("{\"content\":\"明早八点查房\"}".getBytes(StandardCharsets.UTF_8)), null, null, null);
		settle();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("医圈好友：doctor42", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("明早八点查房", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState()); // the sound played
	}

	@Test
	public void voiceQuestionTakenOpensItsRecording() throws Exception {
		logIn();
		overrides.put("/zlzs/v9/clinique/voice_rule", "{\"code\":200,\"msg\":\"\",\"data\":[{\"title\":\"答题规则\",\"info\":\"领取后24小时内录制\"}]}");
		Activity rule = Robolectric.buildActivity(VoiceAnswerRuleActivity.class,
				new Intent().putExtra("voiceTitle", "高血压如何分级").putExtra("voiceTid", "88")).setup().get();
		settle();
		assertTrue(texts(rule), texts(rule).contains("领取后24小时内录制"));
		press(rule, R.id.voice_question_tv_lock);
		settle();
		assertTrue(requests.toString().matches("(?s).*/zlzs/v9/clinique/lock_voice [^\\n]*&tid=88&docid=1001.*"));
		Intent recording = nextActivity();
		assertEquals(AnswerRecordActivity.class.getName(), recording.getComponent().getClassName());
		assertTrue(rule.isFinishing());
	}

	@Test
	public void serviceRecordTakesAPastDate() throws Exception {
		logIn();
		Activity add = Robolectric.buildActivity(AddServiceRecordActivity.class, new Intent().putExtra("openId", "p7"))
				.setup().get();
		press(add, R.id.act_add_servicerecord_rl_date);
		Dialog picker = ShadowDialog.getLatestDialog();
		View year = picker.findViewById(R.id.numberpicker_year);
		drag(year, year.getHeight() / 5f); // the year wheel one row down (it shows five rows): last year, this day
		picker.findViewById(R.id.dialog_datapicker_for_time_btn_ok).performClick();
		String lastYear = LocalDate.now().minusYears(1).toString();
		assertEquals(lastYear, ((TextView) add.findViewById(R.id.act_add_servicerecord_tv_date)).getText().toString());

		press(add, R.id.act_add_servicerecord_rl_type);
		Intent pick = nextActivity();
		Activity types = Robolectric.buildActivity(SelectServiceTypeActivity.class, pick).setup().get();
		((RadioButton) types.findViewById(R.id.act_select_service_rg_family)).setChecked(true);
		shadowOf(add).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		type(add, R.id.act_add_servicerecord_et_content, "上门测血压");
		press(add, R.id.title_tv_right);
		settle();
		assertTrue(requests.toString().matches("(?s).*/im/soft/service_record_add [^\\n]*&sid=s1001&openid=p7&content="
				+ URLEncoder.encode("上门测血压", "UTF-8") + "&type=3&date=" + lastYear + "&.*"));
		assertTrue(add.isFinishing());
	}

	@Test
	public void myMessagesShowPrivateMessagesAndNotices() throws Exception {
		logIn();
		overrides.put("/zlzs/v9/center/pms_list", "{\"code\":200,\"msg\":\"\",\"data\":{\"data\":[{\"uid\":\"7\",\"username\":\"李医生\",\"note\":\"周末换班\",\"dateline\":\"1765000000\"}]}}");
		overrides.put("/zlzs/v9/center/notice", "{\"code\":200,\"msg\":\"\",\"data\":{\"list\":[{\"type\":\"1\",\"note\":\"您的帖子被设为精华\",\"dateline\":\"1765000000\"}]}}");
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 3)).setup().get();
		settle();
		press(main, R.id.frag_personal_rl_message);
		Activity messages = Robolectric.buildActivity(MyMsgActivity.class, nextActivity()).setup().get();
		settle();
		String shown = texts(messages);
		assertTrue(shown, shown.contains("李医生"));
		assertTrue(shown, shown.contains("您的帖子被设为精华"));
	}

	/** Logs in through the login screen with README's example answer. */
	void logIn() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.act_login_et_username, "doctor42");
		type(login, R.id.act_login_et_password, "secret");
		press(login, R.id.act_login_btn_login);
		settle();
		assertNotNull(app.userInfo);
		shadowOf(app).clearNextStartedActivities();
	}

	/** The saved login of an earlier start, read back as the next start of the process reads it. */
	private void saveLogin() {
		String saved = "{\"uid\":\"42\",\"username\":\"doctor42\",\"realname\":\"旧名\",\"avatar\":\"\",\"circle_token\":\"iiyi42\",\"login_username\":\"doctor42\",\"login_password\":\"secret\"}";
		PreferenceEditor prefs = PreferenceEditor.make(app);
		prefs.setStringData("user_infor_key", CryptoUtil.setSecret(saved, "SECRET_KEY_PLACEHOLDER"));
		prefs.setBooleanData("isLogin", true);
		prefs.setBooleanData("943reLogin", false);
		app.onCreate();
	}

	/** A finger drags down on a view by the given pixels, slowly (no fling), and lifts. */
	private static void drag(View view, float by) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x, y + by * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_MOVE, x, y + by, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1700, MotionEvent.ACTION_UP, x, y + by, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent nextActivity() {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return next;
	}

	/** Runs the main looper for at least 4.5 s of its time, and on until no HTTP call is running or waiting. */
	static void settle() throws InterruptedException {
		okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
		int quiet = 0;
		for (int i = 0; i < 200 && (i < 15 || quiet < 2); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Thread.sleep(40);
			quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
		}
	}

	static void press(Activity activity, int id) throws InterruptedException {
		Thread.sleep(550); // a user's taps are not "fast clicks" (KeyboardUtils.isFastClick: 500 ms)
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The message of the prompt dialog shown, which is then closed with its OK button as a user would. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString();
		dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();
		return message;
	}

	static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a view and its visible children show, a line each; "[id]" for a text view showing nothing. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		} else if (view instanceof TextView && view.getId() != View.NO_ID) {
			out.append('[').append(view.getResources().getResourceEntryName(view.getId())).append("]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
