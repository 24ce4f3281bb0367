/*
 * Runs the app's screens end to end under Robolectric against a local MockWebServer, whose
 * dispatcher answers each request from the `downloads` map, then the `overrides` map, then a file
 * under `answers`, then a generic success envelope. `setUp` resets the static singletons the app
 * keeps between tests (preferences instance, notification throttle, logger folder, OkGo common
 * parameters) before calling `app.onCreate` again, so each test starts as a fresh install and
 * process. Every request is logged to `requests` as one "path params" line, which assertions match
 * with regexes or substring counts. Tests build a user with `logIn` or `saveLogin`, drive views
 * with `press`, `type`, `pressText` and `drag`, and pump the main looper with `settle` or
 * `waitFor` until the HTTP calls end or a condition holds. An override or download must be in its
 * map before the request it answers is sent.
 */
package com.ts.zlzs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvivel.libs.codec.DataDecoder;
import com.ixvivel.libs.notify.NotifyThrottle;
import com.ixvivel.libs.update.UpdateService;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.views.dslv.DragSortListView;
import com.lzy.okgo.OkGo;
import com.supercwn.picture.PictureSelectorActivity;
import com.ts.zlzs.devserver.ApiStandIn;
import com.ts.zlzs.service.AutoLoginService;
import com.ts.zlzs.service.SynchronousLoaclCollectService;
import com.ts.zlzs.ui.APPWebActivity;
import com.ts.zlzs.service.AutoRongCloudService;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ui.index.datapack.ClinicalDetailsActivity;
import com.ts.zlzs.ui.index.search.SearchResultActivity;
import com.ts.zlzs.ui.account.LoginActivity;
import com.ts.zlzs.ui.common.AddCommentActivity;
import com.ts.zlzs.ui.doctormusic.DocMusicActivity;
import com.ts.zlzs.ui.index.bbs.BBSListActivity;
import com.ts.zlzs.ui.index.bbs.ManageBBSSectionActivity;
import com.ts.zlzs.ui.download.activity.DataSetDownloadActivity;
import com.ts.zlzs.ui.download.activity.DocumentDownloadActivity;
import com.ts.zlzs.ui.index.DocumentArticleContentActivity;
import com.ts.zlzs.ui.index.DocumentArticleListActivity;
import com.ts.zlzs.ui.index.ToolsAndHandBookActivity;
import com.ts.zlzs.ui.index.datapack.PeiwuAndZhiNanActivity;
import com.ts.zlzs.ui.index.document.DocumentActivity;
import com.ts.zlzs.ui.index.document.DocumentListActivity;
import com.ts.zlzs.ui.personal.MyCollectionActivity;
import com.ts.zlzs.ui.personal.SystemSettingActivity;
import com.ts.zlzs.ui.personal.collection.DiseaseCaseCollectionActivity;
import com.ts.zlzs.ui.personal.collection.LuntanThemeCollectionActivity;
import com.ts.zlzs.ui.personal.collection.MedicationSafetyActivity;
import com.ts.zlzs.ui.cliniccenter.AddServiceRecordActivity;
import com.ts.zlzs.ui.cliniccenter.ServiceRecordDetailActivity;
import com.ts.zlzs.ui.cliniccenter.SelectServiceTypeActivity;
import com.ts.zlzs.ui.personal.MyMsgActivity;
import com.ts.zlzs.ui.voiceanswer.AnswerRecordActivity;
import com.ts.zlzs.ui.voiceanswer.VoiceAnswerRuleActivity;
import com.ts.zlzs.apps.account.more.UpdateDialogActivity;
import com.ts.zlzs.utils.CryptoUtil;
import com.ts.zlzs.utils.PictureSelectTest;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.net.URLEncoder;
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

	/**
	 * JUnit 4 makes a new test-class instance per test method, so each test gets its own server
	 * and its own empty maps and request log.
	 */
	private final MockWebServer server = new MockWebServer();
	/**
	 * Answer bodies keyed by normalized path (no query, no trailing slash). An entry here replaces
	 * the answer file for that path but not a `downloads` entry.
	 */
	final Map<String, String> overrides = new HashMap<>();
	/**
	 * Raw bytes keyed by normalized path, served slowly as a file download. They win over both
	 * `overrides` and the answer files.
	 */
	final Map<String, byte[]> downloads = new HashMap<>();
	/**
	 * One line per request, "path params\n". Appends happen under its lock because the server
	 * dispatches on its own threads while the app's calls run concurrently.
	 */
	final StringBuilder requests = new StringBuilder();
	/**
	 * The Robolectric application, cast so tests can read its `userInfo` and `isLoggedIn` fields
	 * directly.
	 */
	ZlzsApplication app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The dispatcher picks each response by the request's path and parameters, so one server
		// serves every endpoint the app calls.
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Strips the query and then any trailing slashes, e.g. "/zlzs/v9/user/login/?a=1"
				// becomes "/zlzs/v9/user/login". Both map lookups and the request log use this
				// form.
				String path = request.getPath().replaceAll("\\?.*", "").replaceAll("/+$", "");
				String query = request.getRequestUrl().query();
				// Query and body are joined with no separator. A GET gives just its query and a
				// form POST just its body. Reading the body consumes it, so it is read once here.
				String params = (query == null ? "" : query) + request.getBody().readUtf8();
				synchronized (requests) {
					requests.append(path).append(' ').append(params).append('\n');
				}
				String body = overrides.get(path);
				// `ApiStandIn.answerFile` chooses the answer file under `answers` for this path
				// and these parameters. It is only read when neither map nor an as-is file
				// supplies the response.
				File file = ApiStandIn.answerFile(new File("answers"), path, params);
				// A file whose relative path equals the request path, e.g. `answers/apk/x.apk` for
				// "/apk/x.apk". Such a file is served as raw download bytes.
				File asIs = new File("answers" + path);
				try {
					// Precedence: a `downloads` entry first; otherwise an as-is file, but only
					// when no override exists for the path; otherwise null, meaning a JSON answer
					// follows.
					byte[] download = downloads.containsKey(path) ? downloads.get(path)
							: body == null && asIs.isFile() ? Files.readAllBytes(asIs.toPath()) : null;
					if (download != null) { // a download: the file's bytes, arriving a little at a time
						// The throttle sends 64 bytes every 200 ms, so a 6400-byte file takes
						// about 20 s. That keeps a download running long enough for a test to
						// pause or delete it midway.
						return new MockResponse().setBody(new Buffer().write(download))
								.throttleBody(64, 200, TimeUnit.MILLISECONDS);
					}
					// With no override, the answer file's text is used. If there is no file, the
					// response is a success envelope with code 200 and an empty data object.
					if (body == null) {
						body = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
								: "{\"code\":200,\"msg\":\"\",\"data\":{}}";
					}
				} catch (Exception e) {
					// `dispatch` cannot throw checked exceptions, so a read failure is rethrown
					// unchecked.
					throw new IllegalStateException(e);
				}
				return new MockResponse().setBody(body);
			}
		});
		// The server must be started before its port is read into the property below.
		server.start();
		// The base address names this test's port. It is set before `app.onCreate` runs again
		// below, so a start that reads `zlzs.api.base` sees this server.
		System.setProperty("zlzs.api.base", "http://127.0.0.1:" + server.getPort());
		// Robolectric has already created this application and run its `onCreate` once before
		// `setUp`. The second call below runs after the static resets.
		app = (ZlzsApplication) RuntimeEnvironment.getApplication();
		// a fresh install: the preference singleton of an earlier test's application is dropped, the app reads its own
		Field prefs = PreferenceEditor.class.getDeclaredField("instance");
		// The field is private and static, so it is opened by reflection and set on a null target.
		prefs.setAccessible(true);
		prefs.set(null, null);
		NotifyThrottle.lastNotifyTime = 0; // nor does an earlier test's notification keep this one's quiet
		// and a new process: the logger's folder as its class starts it (each Logger.init adds the module's name to it)
		Field logDir = Logger.class.getDeclaredField("logDir");
		logDir.setAccessible(true);
		// Resets the folder to its base path. Otherwise each test's `Logger.init` would append the
		// module name again to the previous test's folder.
		logDir.set(null, Environment.getExternalStorageDirectory().getPath() + "/jky/logcat/");
		OkGo.getInstance().getCommonParams().clear(); // nor the device id and user an earlier test's start put in every request
		// Runs the application's start again, now reading the freshly reset singletons and this
		// server's address.
		app.onCreate();
		// Granted after the start, so screens and services opened by the tests find these
		// permissions held.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		// Written through a `PreferenceEditor` made after `onCreate`, so every screen built later
		// reads `isFirstIn` as false.
		PreferenceEditor.make(app).setBooleanData("isFirstIn", false);
	}

	@After
	public void tearDown() throws Exception {
		// Cleared so a later test cannot reach this test's closed port through a leftover
		// property.
		System.clearProperty("zlzs.api.base");
		server.shutdown();
		// the next test's application must not start from this test's preferences
		Field prefs = PreferenceEditor.class.getDeclaredField("instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	@Test
	public void startNotLoggedInGoesToLogin() throws Exception {
		// `setup()` runs create, start, postCreate, resume and visible. `settle` then lets the
		// start screen's delayed work and network calls finish.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		settle();
		// `nextActivity` takes the oldest activity intent the application started, and fails if
		// none was started.
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void loginChecksInputShowsRefusalAndStoresTheUser() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty, the username check fires first. `dialogText` reads the prompt's
		// message and closes it with OK, as a user would.
		press(login, R.id.act_login_btn_login);
		assertEquals("用户名不能为空", dialogText());
		type(login, R.id.act_login_et_username, "doctor42");
		press(login, R.id.act_login_btn_login);
		assertEquals("密码不能为空", dialogText());
		// Both refusals are local checks, so after settling the server must have seen no request
		// at all.
		settle();
		assertEquals(0, server.getRequestCount());

		// A refusal with code 400 on the login path. The app must show its `msg` and keep no user.
		overrides.put("/zlzs/v9/user/login", "{\"code\":400,\"msg\":\"用户名或密码错误\",\"data\":\"\"}");
		type(login, R.id.act_login_et_password, "wrong");
		press(login, R.id.act_login_btn_login);
		settle();
		assertEquals("用户名或密码错误", dialogText());
		assertNull(app.userInfo);

		// Without the override, the login answer comes from the answer files again, and that
		// answer carries uid 42.
		overrides.clear();
		type(login, R.id.act_login_et_password, "secret");
		press(login, R.id.act_login_btn_login);
		settle();
		assertEquals("42", app.userInfo.uid);
		assertTrue(app.isLoggedIn);
		PreferenceEditor prefs = PreferenceEditor.make(app);
		assertTrue(prefs.getBooleanData("isLogin", false));
		// The user info is stored encrypted under `user_infor_key`. Decrypting it with the same
		// key the app uses must show the typed password saved in the JSON.
		assertTrue(CryptoUtil.getSecret(prefs.getStringData("user_infor_key", ""), "SECRET_KEY_PLACEHOLDER")
				.contains("\"login_password\":\"secret\""));
		Intent main = nextActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Login opens the main screen on tab 0. The default -1 makes a missing extra fail.
		assertEquals(0, main.getIntExtra("tab_pos", -1));
	}

	@Test
	public void savedLoginStartsMainAndAutoLoginRefreshesTheUser() throws Exception {
		// `saveLogin` writes the stored user and reruns `onCreate`, so the app is already logged
		// in before any screen opens.
		saveLogin();
		assertTrue(app.isLoggedIn);

		Robolectric.buildActivity(LoadingActivity.class).setup();
		settle();
		Intent service;
		// Drains every started service but only runs `AutoLoginService`, since Robolectric records
		// service starts without running them. `startCommand(0, 1)` means flags 0 and start id 1.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(AutoLoginService.class.getName())) {
				Robolectric.buildService(AutoLoginService.class, service).create().startCommand(0, 1);
			}
		}
		settle();
		// `(?s)` lets `.` cross lines, so the login line may be anywhere in the log. The
		// credentials must be the ones read from the saved user, not typed.
		assertTrue(requests.toString().matches("(?s).*/zlzs/v9/user/login [^\\n]*username=doctor42&password=secret.*"));
		// The saved realname differs from the one in the login answer, so this value shows the
		// auto-login replaced the user with the server's copy.
		assertEquals("张医生", app.userInfo.realname);
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void tabsShowTheirAnswersAndKeepTheirState() throws Exception {
		logIn();
		// The controller is kept so the test can pause the activity at the end and read the
		// analytics log.
		ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 0)).setup();
		Activity main = opened.get();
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
		// The index tab's view is taken before switching away and back. `assertSame` then proves
		// the tab's fragment view was kept, not rebuilt.
		View forum = main.findViewById(R.id.frag_tab_index_tv_search);
		press(main, R.id.act_main_tv_tab_index);
		settle();
		assertSame(forum, main.findViewById(R.id.frag_tab_index_tv_search));
		assertTrue(texts(main).contains("房颤抗凝的新指南"));
		assertFalse(texts(main).contains("欢迎加入医圈"));
		// Splitting with limit -1 keeps trailing pieces, so the piece count is occurrences plus
		// one; one request gives two pieces, so 1. The trailing space stops a longer path with the
		// same prefix from being counted.
		assertEquals(1, requests.toString().split("/zlzs/v9/forum/attention_forum ", -1).length - 1);
		// leaving the app ends the page of the tab shown, not a second time those of the hidden tabs
		ShadowLog.clear();
		opened.pause();
		StringBuilder ends = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			ends.append(item.msg).append(';');
		}
		// The joined log is the failure message. The index page must end once, and the hidden
		// personal tab must log nothing.
		assertTrue(ends.toString(), ends.indexOf("page end IndexFragment;") >= 0 && ends.indexOf("PersonalFragment") < 0);
	}

	@Test
	public void logoutClearsTheSavedLoginAndOpensLogin() throws Exception {
		logIn();
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 3)).setup();
		settle();
		// Drops the activities started so far, so `nextActivity` later sees the logout's
		// navigation first.
		shadowOf(app).clearNextStartedActivities();
		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		press(settings, R.id.act_systemsetting_tv_loginout);
		// The logout asks for confirmation in a prompt dialog; its OK button is pressed directly.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
		settle();
		assertFalse(app.isLoggedIn);
		assertFalse(PreferenceEditor.make(app).getBooleanData("isLogin", true));
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		// Settings must close itself after starting the login screen.
		assertTrue(settings.isFinishing());
	}

	/** README's example pack from its list: downloaded, paused and deleted from the task list, downloaded again, paused
	 * and resumed, unzipped into shujubao; 马上使用 then opens the pack's list. */
	@Test
	public void dataPackDownloadsPausesDeletesResumesAndOpens() throws Exception {
		// `downloadDbType` 3 selects the pack list this test expects to show the pack named in the
		// next assertion.
		Activity center = Robolectric.buildActivity(DataSetDownloadActivity.class,
				new Intent().putExtra("downloadDbType", 3)).setup().get();
		settle();
		// Off Wi-Fi, the screen first asks for confirmation. Until OK is pressed, the list is not
		// shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_not_wifi_net_hint_btn_ok).performClick();
		assertTrue(texts(center).contains("配伍禁忌"));
		// The partial and full download lands at `3_3.zip` in the data-pack folder. Its length
		// shows progress and its absence shows deletion.
		File zip = new File(StorageUtils.getDBPath(), "3_3.zip");
		RecyclerView tasks = (RecyclerView) center.findViewById(R.id.frag_taskcenter_rv_main);

		press(center, R.id.adapter_download_dataset_btn_function);
		// A non-empty file means bytes have arrived. Because the server throttles the body, the
		// download is still running at this point, so the next tap pauses it mid-file.
		waitFor(() -> zip.length() > 0);
		tasks.getChildAt(0).performClick();
		waitFor(() -> texts(center).contains("点击继续"));
		assertTrue(texts(center).contains("继续下载"));
		tasks.getChildAt(0).performLongClick();
		// Two seconds of looper time pass after the long press before the next tap, whose dialog's
		// first button then deletes the task.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tasks.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_common_btn01).performClick();
		waitFor(() -> texts(center).contains("免费下载"));
		// Deleting the task must also remove the partial zip, not just reset the row.
		assertFalse(zip.exists());

		press(center, R.id.adapter_download_dataset_btn_function);
		waitFor(() -> zip.length() > 0);
		tasks.getChildAt(0).performClick();
		waitFor(() -> texts(center).contains("继续下载"));
		// Pressing the row's button again resumes the paused download. The button's state then
		// passes through unzipping to the ready-to-use text.
		press(center, R.id.adapter_download_dataset_btn_function);
		waitFor(() -> texts(center).contains("马上使用"));
		// After unzipping, the pack's database is a plain file at the path `getDBPath(3)` returns.
		assertTrue(new File(StorageUtils.getDBPath(3)).isFile());
		press(center, R.id.adapter_download_dataset_btn_function);
		Intent list = nextActivity();
		assertEquals(PeiwuAndZhiNanActivity.class.getName(), list.getComponent().getClassName());
		// Builds the screen from the exact intent the app sent, so its extras are the real ones.
		Activity packList = Robolectric.buildActivity(PeiwuAndZhiNanActivity.class, list).setup().get();
		waitFor(() -> texts(packList).contains("抗感染药")); // the list loads in an AsyncTask
	}

	/** A literature item that costs coins, from its list: the cost is checked against the user's coins and confirmed,
	 * the file downloads and unzips beside its zip, 立即使用 opens it; then read offline from the downloaded list,
	 * article by article. */
	@Test
	public void literatureCostsCoinsDownloadsAndReadsOffline() throws Exception {
		logIn(); // README's user holds 10 coins
		// A small SQLite database is built in the cache folder. It is zipped below and served as
		// the literature download.
		File db = new File(app.getCacheDir(), "zlzs_applica_8_7.txt");
		SQLiteDatabase articles = SQLiteDatabase.openOrCreateDatabase(db, null);
		articles.execSQL("create table acontent (aid integer, fid integer, title text, content text)");
		articles.execSQL("insert into acontent values (1, 1, '心衰的分期', '心衰分为A、B、C、D四期。')");
		articles.close();
		// The zip has one entry named after the database file, built in memory so its size can go
		// into the list answer.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(db.getName()));
			out.write(Files.readAllBytes(db.toPath()));
		}
		// Any request to this path gets the zip's bytes, throttled like every download.
		downloads.put("/v9/literature/down", zip.toByteArray());
		// The list offers one item with `lid` 7 and `price` 5. Its `size` equals the zip's byte
		// count, so the app's size checks see a complete file.
		overrides.put("/v9/literature/list", "{\"code\":200,\"msg\":\"\",\"data\":[{\"lid\":7,\"title\":\"心衰指南解读\","
				+ "\"describe\":\"\",\"size\":" + zip.size() + ",\"price\":5,\"type\":2}]}");

		Activity list = Robolectric.buildActivity(DocumentDownloadActivity.class, new Intent().putExtra("from", 2)
				.putExtra("fid", "3").putExtra("sortName", "心血管")).setup().get();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_not_wifi_net_hint_btn_ok).performClick();
		press(list, R.id.adapter_download_dataset_btn_function);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_cost_iyi_beans_btn_ok).performClick();
		settle();
		// The coin charge goes out with uid 42 and `num` 5, the item's price, before the download
		// starts.
		assertTrue(requests.toString().contains("/v7/other/coin_cost uid=42&num=5"));
		waitFor(() -> texts(list).contains("立即使用"));
		// The user's 10 coins less the price of 5 leave "5" in the stored user.
		assertEquals("5", app.userInfo.coin);
		press(list, R.id.adapter_download_dataset_btn_function);
		// The path handed on uses 7, the item's `lid`, as `getDBPath`'s second argument.
		assertEquals(StorageUtils.getDBPath(11, 7), nextActivity().getStringExtra("dbPath"));

		Activity offline = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
		settle();
		ListView documents = (ListView) offline.findViewById(R.id.activity_common_list_lv);
		assertTrue(texts(offline).contains("心衰指南解读"));
		// `performItemClick` with position 0 calls the list's item listener for the first row, as
		// a tap would.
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

	@Test
	public void commentOnAThreadWithTwoPicturesSendsTheReplyOnOnePress() throws Exception {
		// Every upload gets id 77, so both pictures come back as 77 and the reply lists "77,77".
		overrides.put("/zlzs/v9/forum/upload", "{\"code\":200,\"msg\":\"\",\"data\":{\"id\":\"77\"}}");
		logIn();
		Activity web = openThreadFromTheIndexTab();
		press(web, R.id.act_webview_bottom_input);
		ShadowActivity.IntentForResult opened = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(AddCommentActivity.class.getName(), opened.intent.getComponent().getClassName());
		Activity comment = Robolectric.buildActivity(AddCommentActivity.class, opened.intent).setup().get();
		type(comment, R.id.act_add_servicerecord_et_content, "Agreed, see the two films");

		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		PictureSelectTest.image(folder, "ecg.png");
		PictureSelectTest.image(folder, "xray.png");
		GridView grid = (GridView) comment.findViewById(R.id.act_add_service_record_gv_seleter_image);
		// The grid's first position is the add tile. The listener is called with a null view,
		// since only the position is used.
		grid.performItemClick(null, 0, 0); // the add tile
		// Waits past the app's 500 ms fast-click interval, as `press` does, so the tile's tap is
		// not dropped.
		Thread.sleep(550);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
		ShadowActivity.IntentForResult picking = shadowOf(comment).getNextStartedActivityForResult();
		PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, picking.intent).setup().get();
		GridView pictures = PictureSelectTest.findGrid(selector.getWindow().getDecorView());
		// Positions 1 and 2 select the two images just written to the DCIM folder.
		pictures.performItemClick(null, 1, 1);
		pictures.performItemClick(null, 2, 2);
		PictureSelectTest.findText(selector.getWindow().getDecorView(), "完成(2/4)").performClick();
		// Robolectric does not return results between activities, so the selector's result intent
		// is handed to the comment screen by hand.
		shadowOf(comment).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		settle();
		// The pictures upload as soon as they are chosen, before the send button is pressed: one
		// upload request each.
		assertEquals(2, requests.toString().split("/zlzs/v9/forum/upload ", -1).length - 1);

		press(comment, R.id.title_tv_right);
		settle();
		// Keeps only the parameters of the reply line. If there is no such line, the whole log
		// stays and `endsWith` fails.
		String reply = requests.toString().replaceAll("(?s).*\n/zlzs/v9/forum/reply ([^\n]*)\n.*", "$1");
		// After URL-decoding, the last parameters must be the typed content, both upload ids and
		// the thread's `tid` 901.
		assertTrue(URLDecoder.decode(reply, "UTF-8").endsWith("&content=Agreed, see the two films&images=77,77&tid=901"));
		assertTrue(comment.isFinishing());
	}

	@Test
	public void collectAndUncollectAThreadAndACase() throws Exception {
		logIn();
		Activity thread = openThreadFromTheIndexTab();
		String caseUrl = "https://app.service.example/zlzs/v9/case/show?cid=55"; // as CaseCenterActivity opens a case
		Activity casePage = Robolectric.buildActivity(APPWebActivity.class, new Intent().putExtra("link", caseUrl)).setup().get();
		loadPage(casePage, caseUrl, "1"); // collected before
		List<String> toasts = new ArrayList<>();
		// Each page is pressed twice. The thread starts uncollected and the case collected, so the
		// toasts and requests run in opposite orders.
		for (Activity page : new Activity[] {thread, thread, casePage, casePage}) {
			press(page, R.id.act_webview_bottom_collect);
			settle();
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
		assertEquals("[收藏成功, 取消收藏成功, 取消收藏成功, 收藏成功]", toasts.toString());
		String sent = requests.toString();
		// The regex requires the del line to come right after the add line, so the two requests
		// for `tid` 901 are adjacent and in this order.
		assertTrue(sent.matches("(?s).*/zlzs/v9/forum/collect_add [^\n]*&tid=901\n/zlzs/v9/forum/collect_del [^\n]*&tid=901\n.*"));
		assertTrue(sent.matches("(?s).*/zlzs/v9/case/collect_del [^\n]*&cid=55\n/zlzs/v9/case/collect_add [^\n]*&cid=55\n.*"));
	}

	@Test
	public void aBoardsThreadListShownWhenItsAnswerComesBeforeThePagersFirstLayout() throws Exception {
		// The board's answer carries its name, one thread type and one thread. All three must be
		// shown.
		overrides.put("/v9/forum/list", "{\"code\":200,\"msg\":\"\",\"data\":{\"info\":{\"fid\":\"12\",\"name\":\"儿科论坛\","
				+ "\"type\":\"forum\",\"types\":[{\"id\":\"3\",\"name\":\"病例讨论\"}]},"
				+ "\"list\":[{\"tid\":\"905\",\"title\":\"小儿热性惊厥的处理\",\"replies\":\"4\"}]}}");
		ActivityController<BBSListActivity> board = Robolectric.buildActivity(BBSListActivity.class,
				new Intent().putExtra("fid", "12")).create().start().resume();
		settle(); // the answer arrives while the window is not laid out yet
		// Only now is the window attached and laid out. `idle` runs the layout and any posted work
		// before the texts are read.
		board.visible();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = texts(board.get());
		assertTrue(shown.contains("儿科论坛"));
		assertTrue(shown.contains("病例讨论"));
		assertTrue(shown.contains("小儿热性惊厥的处理"));
	}

	@Test
	public void reorderAndUnfollowBoardsFromTheIndexTab() throws Exception {
		// Four followed boards; the first is `fixed` 1 and the other three are `fixed` 0.
		overrides.put("/zlzs/v9/forum/attention_forum", "{\"code\":200,\"msg\":\"\",\"data\":["
				+ "{\"fid\":\"11\",\"name\":\"心血管论坛\",\"fixed\":1,\"list\":[{\"tid\":\"901\",\"title\":\"房颤抗凝的新指南\"}]},"
				+ "{\"fid\":\"12\",\"name\":\"儿科论坛\",\"fixed\":0},{\"fid\":\"13\",\"name\":\"神经内科\",\"fixed\":0},"
				+ "{\"fid\":\"14\",\"name\":\"影像论坛\",\"fixed\":0}]}");
		logIn();
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 0)).setup().get();
		settle();
		pressText(main, "管理");
		ActivityController<ManageBBSSectionActivity> manage = Robolectric.buildActivity(ManageBBSSectionActivity.class,
				nextActivity()).setup();
		DragSortListView list = (DragSortListView) manage.get().findViewById(R.id.act_manager_card_lv);
		// The manage list shows only the three unfixed boards, in the answer's order.
		assertEquals("儿科论坛\n神经内科\n影像论坛\n", texts(list));
		// drag 影像论坛 by its handle onto the first row
		View from = list.getChildAt(3), to = list.getChildAt(1);
		// `x` sits 10 px inside the right edge, on the row's handle. `y` is the middle of the
		// fourth child, which holds the last board.
		float x = list.getWidth() - 10, y = from.getTop() + from.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves to 5 px below the top of the second child, then lifts there at 100 ms. The dragged
		// row drops in the first board row.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, to.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, to.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("影像论坛\n儿科论坛\n神经内科\n", texts(list));
		// unfollow 儿科论坛
		list.getChildAt(2).findViewById(R.id.adapter_mange_bbs_iv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("影像论坛\n神经内科\n", texts(list));
		// Finishing the manage screen returns to the index tab, which then sends the new order to
		// the server.
		manage.pause().stop().destroy(); // back to the index tab, which sends the new list
		settle();
		// After decoding, the update must list the two remaining boards in their new order. The
		// fixed board is not part of this data.
		assertTrue(URLDecoder.decode(requests.toString(), "UTF-8").matches("(?s).*\n/zlzs/v9/forum/attention_update [^\n]*"
				+ "data=\\[\\{\"fid\":\"14\",\"name\":\"影像论坛\"},\\{\"fid\":\"13\",\"name\":\"神经内科\"}]\n.*"));
	}

	@Test
	public void theLogIsWrittenAndUploadedFromTheSettings() throws Exception {
		logIn();
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 1)).setup(); // the message tab logs
		settle();
		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		press(settings, R.id.act_systemsetting_rl_upload_log);
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Before uploading, a prompt shows the log's size; the test only checks the message's
		// fixed opening.
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString().startsWith("日志文件大小为"));
		dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();
		settle();
		assertEquals("上传成功，感谢您的配合", ShadowToast.getTextOfLatestToast());
		// The upload is a multipart body. Its part named "log" has a file name starting
		// "com.ts.zlzs_" and ending ".log", and its data begins with "PK", the zip signature.
		assertTrue(requests.toString().matches("(?s).*\n/zlzs/v9/other/uplog .*name=\"log\"; filename=\"com.ts.zlzs_[^\"]*\\.log\".*\r\n\r\nPK.*")); // the zipped log
	}

	@Test
	public void meOpensEachCollectionList() throws Exception {
		// Three collection answers: forum threads, cases and drug items. The service below reads
		// the drug list, and the two list screens read the others.
		overrides.put("/v9/forum/collect_list", "{\"code\":200,\"msg\":\"\",\"data\":[{\"tid\":\"901\",\"title\":\"房颤抗凝的新指南\","
				+ "\"author\":\"李医生\",\"forumname\":\"心血管论坛\",\"replies\":\"12\",\"dateline\":\"1765300000\"}]}");
		overrides.put("/v9/case/collect_list", "{\"code\":200,\"msg\":\"\",\"data\":[{\"cid\":\"55\",\"title\":\"反复晕厥的老年患者\"}]}");
		overrides.put("/zlzs/v9/application/collect_down", "{\"code\":200,\"msg\":\"\",\"data\":["
				+ "{\"itemid\":\"301\",\"itemname\":\"阿司匹林肠溶片\",\"type\":1,\"dateline\":\"1765300000\"}]}");
		logIn();
		Robolectric.buildService(SynchronousLoaclCollectService.class).create().startCommand(0, 1); // started by the login
		settle();
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 3)).setup().get();
		settle();
		press(main, R.id.frag_personal_rl_mycollection);
		Activity collections = Robolectric.buildActivity(MyCollectionActivity.class, nextActivity()).setup().get();
		// Each row holds the label to press on the collections screen, the item title to press on
		// the list, and the end of the link the item must open.
		String[][] lists = {{"论坛主题", "房颤抗凝的新指南", "/v9/forum/show?tid=901"}, {"诊疗病例", "反复晕厥的老年患者", "/v9/case/show?cid=55"}};
		// Matched by index to the rows above: the list screen each label must open.
		Class<?>[] screens = {LuntanThemeCollectionActivity.class, DiseaseCaseCollectionActivity.class};
		for (int i = 0; i < lists.length; i++) {
			pressText(collections, lists[i][0]);
			Intent next = nextActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The screen is built from the started intent; `asSubclass` lets one loop build either
			// class.
			Activity items = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			settle();
			pressText(items, lists[i][1]);
			assertTrue(nextActivity().getStringExtra("link").endsWith(lists[i][2]));
		}
		// Two nested labels lead to the drug list. It is opened from the next started intent and
		// shows the item the sync service stored.
		pressText(collections, "安全用药");
		pressText(collections, "西药");
		Activity drugs = Robolectric.buildActivity(MedicationSafetyActivity.class, nextActivity()).setup().get();
		assertTrue(texts(drugs).contains("阿司匹林肠溶片"));
		pressText(collections, "诊疗规范");
		pressText(collections, "检验手册");
		// The last label must open its screen with the int extra `type` set to 9. The default 0
		// makes a missing extra fail.
		assertEquals(9, nextActivity().getIntExtra("type", 0));
	}

	@Test
	public void docMusicShowsItsTwoTabs() throws Exception {
		// The radio index answer has one section with one episode. Its section name must appear on
		// the first tab.
		overrides.put("/zlzs/v9/radio/main", "{\"code\":200,\"msg\":\"\",\"data\":{\"ads\":[],\"depts\":[{\"id\":\"2\",\"name\":\"心内科\"}],"
				+ "\"list\":[{\"id\":\"8\",\"name\":\"每日一听\",\"detail\":[{\"id\":\"81\",\"title\":\"高血压的晨峰现象\",\"voice_url\":\"\"}]}]}}");
		overrides.put("/zlzs/v9/radio/myvoice", "{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"91\",\"title\":\"我的第一期节目\","
				+ "\"timelong\":\"60\",\"pubdate\":\"1765300000\",\"status\":1}]}");
		logIn();
		Activity radio = Robolectric.buildActivity(DocMusicActivity.class).setup().get();
		settle();
		String index = texts(radio);
		assertTrue(index.contains("爱医之声"));
		assertTrue(index.contains("每日一听"));
		// Switching to the mine tab loads the user's own episodes and must hide the index tab's
		// content.
		press(radio, R.id.docmusic_tab_mine);
		settle();
		String mine = texts(radio);
		assertTrue(mine.contains("我的第一期节目"));
		assertFalse(mine.contains("每日一听"));
		// No `settle` here: switching back must show the index content already held, without
		// waiting for a request.
		press(radio, R.id.docmusic_tab_index);
		assertTrue(texts(radio).contains("每日一听"));
	}

	/** The index tab's followed boards; the thread 房颤抗凝的新指南 pressed opens its page, which then loads (not collected). */
	private Activity openThreadFromTheIndexTab() throws Exception {
		// Tab 0 lists the followed boards with their threads. Pressing the thread's title starts
		// the web page screen.
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 0)).setup().get();
		settle();
		pressText(main, "房颤抗凝的新指南");
		Intent opened = nextActivity();
		Activity page = Robolectric.buildActivity(APPWebActivity.class, opened).setup().get();
		// The link the index tab put in the intent is loaded as not collected ("0").
		loadPage(page, opened.getStringExtra("link"), "0");
		return page;
	}

	/** What the web view does for a page: starts and finishes loading it, and the page's script reports its state. */
	private static void loadPage(Activity page, String url, String collected) throws Exception {
		WebView webView = (WebView) page.findViewById(R.id.activity_main_webview);
		// The screen must have asked the web view to load exactly this address.
		assertEquals(url, webView.getUrl());
		// Robolectric's web view does not run pages, so the client's start and finish callbacks
		// are called directly, in the order a real load would.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		// The object the screen registered for scripts under "zlzs" is called by reflection with
		// the page state as JSON, here its `isCollect` flag.
		Object script = shadowOf(webView).getJavascriptInterface("zlzs");
		script.getClass().getMethod("onLoadFinished", String.class, String.class)
				.invoke(script, url, "{\"isCollect\":\"" + collected + "\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// The bottom bar, which holds the comment and collect buttons, must be shown once the page
		// reports it has loaded.
		assertEquals(View.VISIBLE, page.findViewById(R.id.act_webview_bottom_layout).getVisibility());
	}

	/** Presses the row or view showing this text, as a user taps it. */
	private static void pressText(Activity activity, String text) throws InterruptedException {
		// Waits past the 500 ms fast-click interval, like `press`.
		Thread.sleep(550);
		View view = PictureSelectTest.findText(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		// Climbs from the text view to the first ancestor with a click listener, or to a row whose
		// parent is an `AdapterView`, whichever comes first.
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.hasOnClickListeners()) {
			view.performClick();
		} else {
			// A list row has no click listener of its own, so the list's item listener is called
			// with the row's position and the id at that position.
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settings' update check: a newer version is offered; 确定 has the update service download the APK from the
	 * stand-in and hand it to the installer. */
	@Test
	public void updateCheckDownloadsTheNewApkAndInstallsIt() throws Exception {
		logIn();
		// A short byte string serves as the APK. The file saved by the update service must match
		// it byte for byte.
		byte[] apk = "PK\3\4 zlzs 9.9".getBytes(StandardCharsets.UTF_8);
		// The key is the path part of `download_url` below, so the app's download reaches this
		// entry.
		downloads.put("/apk/zlzs_9.9.apk", apk);
		overrides.put("/check_version", "{\"code\":200,\"msg\":\"\",\"data\":{\"version_code\":\"9.9\",\"version_msg\":"
				+ "\"修复了若干问题\",\"download_url\":\"https://iapp.healthsite.example/apk/zlzs_9.9.apk\",\"apk_name\":\"zlzs_9.9.apk\"}}");

		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		press(settings, R.id.act_systemsetting_rl_check_update);
		settle();
		// The version check must carry `app=zlzs_apk` and `version=1.0`; the log is the failure
		// message.
		assertTrue(requests.toString(), requests.toString().matches("(?s).*/check_version [^\\n]*app=zlzs_apk&version=1\\.0.*"));
		Activity prompt = Robolectric.buildActivity(UpdateDialogActivity.class, nextActivity()).setup().get();
		assertTrue(texts(prompt).contains("修复了若干问题"));
		press(prompt, R.id.dialog_update_prompt_btn_ok);
		Intent service;
		// Skips the other started services until the `UpdateService` start; the loop body is empty
		// on purpose.
		while (!(service = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(UpdateService.class.getName())) {
		}
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		// The download is throttled, so the test waits until the service starts the installer
		// activity.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = nextActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK must sit in the app's cache path under its `apk_name`.
		assertArrayEquals(apk, Files.readAllBytes(new File(StorageUtils.getCachePath(app), "zlzs_9.9.apk").toPath()));
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 100 ms looper time plus 100 ms real sleep, about 20 s. The sleep
		// lets the server and network threads progress between idles.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// Asserts once more after the loop, so running out of rounds fails the test.
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void circleMessageIsNotifiedWithTheSound() throws Exception {
		saveLogin();
		// the start connects the circle (AutoLoginService starts AutoRongCloudService), which keeps the user's own card
		Robolectric.buildService(AutoRongCloudService.class, new Intent()).create().startCommand(0, 1);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Registered after the service start, so the list holds only players created for the
		// incoming message.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// a circle message arrives (the IM stand-in hands a message to oneself to the app's listener)
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "iiyi42",
				new TextMessage("{\"content\":\"明早八点查房\"}".getBytes(StandardCharsets.UTF_8)), null, null, null);
		settle();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("医圈好友：doctor42", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("明早八点查房", shown.extras.getString(Notification.EXTRA_TEXT));
		// The shadow player reaching `PLAYBACK_COMPLETED` shows the notification sound was started
		// and ran to its end.
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState()); // the sound played
	}

	@Test
	public void voiceQuestionTakenOpensItsRecording() throws Exception {
		logIn();
		// Put after `logIn` but before the rule screen opens, which is when the rule is requested.
		overrides.put("/zlzs/v9/clinique/voice_rule", "{\"code\":200,\"msg\":\"\",\"data\":[{\"title\":\"答题规则\",\"info\":\"领取后24小时内录制\"}]}");
		Activity rule = Robolectric.buildActivity(VoiceAnswerRuleActivity.class,
				new Intent().putExtra("voiceTitle", "高血压如何分级").putExtra("voiceTid", "88")).setup().get();
		settle();
		assertTrue(texts(rule), texts(rule).contains("领取后24小时内录制"));
		press(rule, R.id.voice_question_tv_lock);
		settle();
		// The lock request carries the `voiceTid` extra as `tid` 88 and the user's `docid` 1001.
		assertTrue(requests.toString().matches("(?s).*/zlzs/v9/clinique/lock_voice [^\\n]*&tid=88&docid=1001.*"));
		Intent recording = nextActivity();
		assertEquals(AnswerRecordActivity.class.getName(), recording.getComponent().getClassName());
		assertTrue(rule.isFinishing());
	}

	/** A clinical path (pack 8) shows its pages, and again when the system recreates the screen. */
	@Test
	public void clinicalPathShowsItsPagesAgainWhenRecreated() throws Exception {
		logIn();
		// Any database left at pack 8's path is deleted first, so the table is created fresh.
		File file = new File(StorageUtils.getDBPath(8));
		file.getParentFile().mkdirs();
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table route (rid integer, sid integer, title text, content text, publish text)");
		// The content column is stored in the form `DataDecoder.encode` gives, and the title and
		// publisher as plain text.
		db.execSQL("insert into route values (1, 5, '社区获得性肺炎临床路径', '" + DataDecoder.encode("【适用对象】社区获得性肺炎") + "', '卫生部')");
		db.close();
		ActivityController<ClinicalDetailsActivity> screen = Robolectric.buildActivity(ClinicalDetailsActivity.class,
				new Intent().putExtra("medicine_id", 5).putExtra("type", 8).putExtra("title", "社区获得性肺炎")).setup();
		settle();
		assertTrue(texts(screen.get()), texts(screen.get()).contains("社区获得性肺炎临床路径"));
		// `recreate` destroys the activity and builds a new one with saved state, as the system
		// does on a configuration change. The same title must show again.
		screen.recreate();
		settle();
		assertTrue(texts(screen.get()), texts(screen.get()).contains("社区获得性肺炎临床路径"));
	}

	/** A forum search asks for the threads and the cases found for its words, and again when the system recreates it. */
	@Test
	public void searchResultsAskForTheirWordsAgainWhenRecreated() throws Exception {
		logIn();
		// The two paths differ only by the "/zlzs" prefix and get different answers: one thread,
		// and an empty case list.
		overrides.put("/zlzs/v9/forum/search", "{\"code\":200,\"msg\":\"\",\"data\":{\"list\":[{\"tid\":\"9\",\"title\":\"房颤抗凝\"}]}}");
		overrides.put("/v9/forum/search", "{\"code\":200,\"msg\":\"\",\"data\":{\"list\":[]}}");
		ActivityController<SearchResultActivity> screen = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("keyWord", "af")).setup();
		settle();
		assertTrue(texts(screen.get()), texts(screen.get()).contains("房颤抗凝"));
		screen.recreate();
		settle();
		int asked = 0;
		// Counts the case-search requests for "af". One per creation of the screen gives 2 after
		// one recreate.
		for (String request : requests.toString().split("\n")) {
			asked += request.startsWith("/v9/forum/search ") && request.contains("type=case&need=0&page=1&limit=10&words=af") ? 1 : 0;
		}
		assertEquals(requests.toString(), 2, asked);
	}

	@Test
	public void serviceRecordDetailShowsTheRecordAndItsComment() throws Exception {
		logIn();
		overrides.put("/im/soft/service_record_detail", "{\"code\":200,\"msg\":\"\",\"data\":{\"id\":\"5\",\"type\":\"3\","
				+ "\"content\":\"上门测血压\",\"add_time\":\"1765000000\",\"images\":[],\"com_level\":\"满意\","
				+ "\"com_time\":\"1765003600\",\"com_content\":\"医生很耐心\"}}");
		Activity detail = Robolectric.buildActivity(ServiceRecordDetailActivity.class, new Intent().putExtra("id", "5")).setup().get();
		settle();
		// The record's content and its comment must land in their own text views.
		assertEquals("上门测血压", ((TextView) detail.findViewById(R.id.act_recorddetail_tv_content)).getText().toString());
		assertEquals("医生很耐心", ((TextView) detail.findViewById(R.id.act_recorddetail_tv_comment_content)).getText().toString());
	}

	@Test
	public void serviceRecordTakesAPastDate() throws Exception {
		logIn();
		Activity add = Robolectric.buildActivity(AddServiceRecordActivity.class, new Intent().putExtra("openId", "p7"))
				.setup().get();
		// The date row opens a dialog holding number-picker wheels.
		press(add, R.id.act_add_servicerecord_rl_date);
		Dialog picker = ShadowDialog.getLatestDialog();
		View year = picker.findViewById(R.id.numberpicker_year);
		drag(year, year.getHeight() / 5f); // the year wheel one row down (it shows five rows): last year, this day
		picker.findViewById(R.id.dialog_datapicker_for_time_btn_ok).performClick();
		// `LocalDate.toString` gives ISO yyyy-MM-dd. The screen must show the picked date in that
		// same form.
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
		// The add request must carry `sid` s1001, the `openId` extra as `openid`, the URL-encoded
		// content, `type=3` for the checked button, and last year's date.
		assertTrue(requests.toString().matches("(?s).*/im/soft/service_record_add [^\\n]*&sid=s1001&openid=p7&content="
				+ URLEncoder.encode("上门测血压", "UTF-8") + "&type=3&date=" + lastYear + "&.*"));
		assertTrue(add.isFinishing());
	}

	@Test
	public void myMessagesShowPrivateMessagesAndNotices() throws Exception {
		logIn();
		// The private-message and notice lists each hold one entry; both must show on the messages
		// screen.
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

	@Test
	public void literatureShowsItsDownloadedAndSearchPages() throws Exception {
		logIn();
		Activity tools = Robolectric.buildActivity(ToolsAndHandBookActivity.class).setup().get();
		// Group 2's flat position counts any expanded children of the groups above it, so it is
		// computed rather than assumed.
		ExpandableListView groups = tools.findViewById(R.id.act_tools_handbook_el);
		int literature = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2));
		groups.performItemClick(groups.getChildAt(literature), literature, 2);
		DocumentActivity docs = Robolectric.buildActivity(DocumentActivity.class, nextActivity()).setup().get();
		settle();
		// the downloaded page, empty, sends the user to the search page, which lists the kinds of literature
		press(docs.getLocalActivityManager().getActivity("DocumentListActivity"), R.id.view_yingyong_no_data_btn);
		// Pressing the empty page's button must move the host's pager to page 1.
		assertEquals(1, ((ViewPager) docs.findViewById(R.id.activity_document_vPager)).getCurrentItem());
		assertTrue(texts(docs).contains("临床指南下载"));
	}

	/** The screen a page's specified_action link names (with its extras), opened by the in-app browser. */
	Activity openLink(String link) throws Exception {
		Robolectric.buildActivity(APPWebActivity.class, new Intent(app, APPWebActivity.class)
				.putExtra("link", "zlzs://specified_action?com.ts.zlzs=" + link)).setup();
		Intent next = nextActivity();
		// The class is loaded by name from the started intent, so any screen the link names can be
		// built.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** Logs in through the login screen with README's example answer. */
	void logIn() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.act_login_et_username, "doctor42");
		type(login, R.id.act_login_et_password, "secret");
		press(login, R.id.act_login_btn_login);
		settle();
		assertNotNull(app.userInfo);
		// Clears the activities the login started, so a test's first `nextActivity` sees its own
		// navigation.
		shadowOf(app).clearNextStartedActivities();
	}

	/** The saved login of an earlier start, read back as the next start of the process reads it. */
	private void saveLogin() {
		// The saved realname differs from the login answer's, so a refresh of the user is visible.
		String saved = "{\"uid\":\"42\",\"username\":\"doctor42\",\"realname\":\"旧名\",\"avatar\":\"\",\"circle_token\":\"iiyi42\",\"login_username\":\"doctor42\",\"login_password\":\"secret\"}";
		PreferenceEditor prefs = PreferenceEditor.make(app);
		// Encrypted with the same `CryptoUtil` key that the login test decrypts with.
		prefs.setStringData("user_infor_key", CryptoUtil.setSecret(saved, "SECRET_KEY_PLACEHOLDER"));
		prefs.setBooleanData("isLogin", true);
		prefs.setBooleanData("943reLogin", false);
		// Reruns the application's start so it reads this saved login as a new process would.
		app.onCreate();
	}

	/** A finger drags down on a view by the given pixels, slowly (no fling), and lifts. */
	static void drag(View view, float by) {
		// Lets the view be laid out first, since the gesture's coordinates come from its size.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 100 ms apart, each `by`/10 further; `by` 40 gives 4, 8, … 40 px.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x, y + by * step / 10, 0));
		}
		// Holds at the end point for 600 ms before lifting, so the lift has no speed and starts no
		// fling.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_MOVE, x, y + by, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1700, MotionEvent.ACTION_UP, x, y + by, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a request went to the path with these parameters (after the app's common ones). */
	boolean sent(String path, String params) {
		for (String line : requests.toString().split("\n")) {
			// The search starts after "path ", so parameters are only matched in that request's
			// own text.
			if (line.startsWith(path + " ") && line.indexOf(params, path.length() + 1) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** A request was sent to the path with these parameters in this order (common parameters may come first). */
	void assertSent(String path, String params) {
		String sent = requests.toString();
		// `params` must start the line's parameters or follow an "&", and be followed by "&" or
		// the line end. For example "tid=9" matches "a=1&tid=9" but not "a=1&tid=90".
		assertTrue(sent, sent.matches("(?s)(.*\n)?" + java.util.regex.Pattern.quote(path + " ") + "([^\n]*[&])?"
				+ java.util.regex.Pattern.quote(params) + "(&[^\n]*)?\n.*"));
	}

	Intent nextActivity() {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", next);
		return next;
	}

	/** Runs the main looper for at least 4.5 s of its time, and on until no HTTP call is running or waiting. */
	static void settle() throws InterruptedException {
		// OkGo's OkHttp dispatcher reports the calls running and queued.
		okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
		int quiet = 0;
		// At least 15 rounds (15 × 300 ms = 4.5 s of looper time), then until two checks in a row
		// find no call, capped at 200 rounds.
		for (int i = 0; i < 200 && (i < 15 || quiet < 2); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			// Real sleep lets network and server threads advance while the looper's clock is moved
			// on.
			Thread.sleep(40);
			// One busy check resets the count, so the loop only ends after two consecutive quiet
			// rounds.
			quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
		}
	}

	static void press(Activity activity, int id) throws InterruptedException {
		Thread.sleep(550); // a user's taps are not "fast clicks" (KeyboardUtils.isFastClick: 500 ms)
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main looper before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly: no key events or focus changes are produced.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The message of the prompt dialog shown, which is then closed with its OK button as a user would. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString();
		// The prompt is closed after reading, so the next prompt the screen shows becomes the
		// latest dialog.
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
		// Hidden subtrees, whether `INVISIBLE` or `GONE`, are skipped whole, so texts of hidden
		// tabs and pages never match.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Line breaks inside a text become spaces, so each view gives exactly one line.
			out.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		} else if (view instanceof TextView && view.getId() != View.NO_ID) {
			// An empty text view with an id is listed as its resource entry name in brackets; one
			// without an id is left out.
			out.append('[').append(view.getResources().getResourceEntryName(view.getId())).append("]\n");
		}
		if (view instanceof ViewGroup) {
			// Children are visited in drawing order, so the lines follow the view tree
			// depth-first.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
