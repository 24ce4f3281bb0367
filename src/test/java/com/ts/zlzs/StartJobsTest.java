package com.ts.zlzs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.libs.util.PreferenceEditor;
import com.lzy.okgo.OkGo;
import com.ts.zlzs.devserver.ApiStandIn;
import com.ts.zlzs.service.AutoLoginService;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.ui.account.LoginActivity;
import com.ts.zlzs.ui.personal.SystemSettingActivity;
import com.ts.zlzs.utils.CryptoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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
	final StringBuilder requests = new StringBuilder();
	ZlzsApplication app;

	@Before
	public void setUp() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getPath().replaceAll("\\?.*", "").replaceAll("/+$", "");
				String query = request.getRequestUrl().query();
				String params = (query == null ? "" : query) + request.getBody().readUtf8();
				synchronized (requests) {
					requests.append(path).append(' ').append(params).append('\n');
				}
				String body = overrides.get(path);
				File file = ApiStandIn.answerFile(new File("answers"), path, params);
				try {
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
		String saved = "{\"uid\":\"42\",\"realname\":\"旧名\",\"circle_token\":\"iiyi42\",\"login_username\":\"doctor42\",\"login_password\":\"secret\"}";
		PreferenceEditor prefs = PreferenceEditor.make(app);
		prefs.setStringData("user_infor_key", CryptoUtil.setSecret(saved, "SECRET_KEY_PLACEHOLDER"));
		prefs.setBooleanData("isLogin", true);
		prefs.setBooleanData("943reLogin", false);
		app.onCreate(); // the next start of the process reads the saved login back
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
