/*
 * Robolectric tests of the old settings, profile, avatar, web upload and real-name hospital picker
 * screens, each driven through the shared StartJobsTest helper. A test opens a screen by link or
 * builds it from an intent the previous tap queued, presses views, runs queued work with settle(),
 * and checks the requests the helper recorded, toasts, results and shown text. Results from
 * screens that are not running are passed back with receiveResult, which stands in for the system
 * handing them over. Overrides are put into the map before the press whose request they answer,
 * and a later put replaces an earlier one for the same path.
 */
package com.ts.zlzs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ixvivel.libs.update.UpdateService;
import com.ts.zlzs.apps.account.activity.PersonalityNickSetActivity;
import com.ts.zlzs.apps.account.more.SelectCityActivity;
import com.ts.zlzs.apps.account.more.UpdateDialogActivity;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.service.CheckAreaInfoService;
import com.ts.zlzs.ui.APPWebActivity;
import com.ts.zlzs.ui.index.download.CommonHintActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import static com.ts.zlzs.StartJobsTest.press;
import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static com.ts.zlzs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old version's settings, profile and real-name city and hospital pickers, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsJobsTest {

	/**
	 * A new helper per test object holds the request log, the overrides and the logged-in
	 * application.
	 */
	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		// setUp runs before logIn, and tearDown undoes both after each test.
		host.setUp();
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		host.tearDown();
	}

	/** Opens the old settings from a page's link, past its rating prompt. */
	private Activity openSettings() throws Exception {
		// Opening the settings also starts the rating prompt activity.
		Activity settings = host.openLink("com.ts.zlzs.apps.account.more.SettingActivity");
		// The prompt's intent is taken off the queue here, so later checks that nothing was
		// started are not tripped by it.
		assertEquals("com.ts.zlzs.apps.account.more.MoreCancelActivity", host.nextActivity().getComponent().getClassName());
		return settings;
	}

	/** The update check: the current version is reported as the latest; a newer one is offered, and 确定 has the
	 * update service download its APK. */
	@Test
	public void updateCheckOffersTheNewVersionAndStartsItsDownload() throws Exception {
		Activity settings = openSettings();
		// Version 1.0 is reported as no newer than the installed app, so the press shows the
		// latest-version toast and starts no prompt.
		host.overrides.put("/check_version", "{\"code\":200,\"msg\":\"\",\"data\":{\"version_code\":\"1.0\"}}");
		press(settings, R.id.activity_more_layout_tv_version);
		settle();
		host.assertSent("/check_version", "app=zlzs_apk");
		assertEquals(settings.getString(R.string.more_last_version), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).getNextStartedActivity());

		host.overrides.put("/check_version", "{\"code\":200,\"msg\":\"\",\"data\":{\"version_code\":\"9.9\",\"version_msg\":"
				+ "\"修复了若干问题\",\"download_url\":\"https://iapp.healthsite.example/apk/zlzs_9.9.apk\",\"apk_name\":\"zlzs_9.9.apk\"}}");
		press(settings, R.id.activity_more_layout_tv_version);
		settle();
		// A newer version starts the prompt screen, which is built from the queued intent so its
		// button can be pressed.
		Activity prompt = Robolectric.buildActivity(UpdateDialogActivity.class, host.nextActivity()).setup().get();
		assertTrue(texts(prompt).contains("修复了若干问题"));
		press(prompt, R.id.dialog_update_prompt_btn_ok);
		Intent service;
		// Other services may be started first; the empty loop takes started services off the queue
		// until it reaches the update service.
		while (!(service = shadowOf(host.app).getNextStartedService()).getComponent().getClassName().equals(UpdateService.class.getName())) {
		}
		// The service's extras carry the offered download address and the APK's save name from the
		// answer.
		assertEquals("https://iapp.healthsite.example/apk/zlzs_9.9.apk", service.getStringExtra("requestUrl"));
		assertEquals("zlzs_9.9.apk", service.getStringExtra("saveName"));
	}

	/** The cache's size is shown; clear cache empties the cache folder and shows the size as 0. */
	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		File cached = new File(StorageUtils.getCachePath(host.app), "page.html");
		// 2048 zero bytes give a known size for the cache line.
		Files.write(cached.toPath(), new byte[2048]);
		Activity settings = openSettings();
		String total = settings.getString(R.string.setting_total_cache);
		// The size is shown in decimal units: 2048 bytes / 1000 = 2.048, shown as 2.05 kB.
		assertTrue(texts(settings).contains(total + ":2.05 kB"));
		press(settings, R.id.activity_more_layout_rl_cache);
		assertFalse(cached.exists());
		assertEquals(settings.getString(R.string.setting_cache_clear), ShadowToast.getTextOfLatestToast());
		// After clearing, the same line reads 0b.
		assertTrue(texts(settings).contains(total + ":0b"));
	}

	/** Log out asks first; confirmed, /v7/user/logout is sent and the user is logged out. */
	@Test
	public void logoutConfirmedLogsTheUserOut() throws Exception {
		Activity settings = openSettings();
		press(settings, R.id.activity_more_layout_ll_login);
		Intent confirm = host.nextActivity();
		// Log out opens a confirmation screen instead of logging out at once.
		assertEquals(CommonHintActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("确定要注销此帐号?", confirm.getStringExtra("hints"));
		// Passing RESULT_OK back to the settings screen stands for the user confirming, which
		// triggers the logout request.
		shadowOf(settings).receiveResult(confirm, Activity.RESULT_OK, null);
		settle();
		host.assertSent("/zlzs/v7/user/logout", "uid=42");
		assertFalse(host.app.isLoggedIn);
		assertNull(host.app.userInfo);
		// After logging out, the user's info is cleared and the settings screen closes.
		assertTrue(settings.isFinishing());
	}

	/** The profile, opened from the settings' 个人资料: gender from its dialog, birthday from the date picker (today)
	 * and the nickname screen's nickname are sent to /v7/home/modify and shown; the settings' nickname switch then
	 * makes the nickname public. */
	@Test
	public void profileSetsGenderBirthdayAndNickname() throws Exception {
		Activity settings = openSettings();
		press(settings, R.id.activity_setting_tv_data);
		Intent open = host.nextActivity();
		// The profile class is read from the intent's component name and built by reflection.
		Activity profile = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
		assertTrue(texts(profile).contains("性别    尚未设置"));
		press(profile, R.id.personal_infor_set_layout_Rl2);
		tap(ShadowDialog.getLatestDialog(), R.id.dialog_catch_sex_btn_man);
		settle();
		// Picking man sends sex value 1.
		host.assertSent("/zlzs/v7/home/modify", "uid=42&key=sex&val=1");
		assertEquals("性别设置成功!", ShadowToast.getTextOfLatestToast());

		press(profile, R.id.personal_infor_set_layout_Rl3);
		// The date picker starts at today, so OK sends today's date.
		tap(ShadowDialog.getLatestDialog(), R.id.dialog_datapicker_for_time_btn_ok);
		settle();
		Calendar today = Calendar.getInstance();
		// Calendar months start at 0, so 1 is added, and %02d pads single digits, so month 3
		// becomes 03.
		String birthday = String.format("%d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH));
		host.assertSent("/zlzs/v7/home/modify", "uid=42&key=birthday&val=" + birthday);

		press(profile, R.id.personal_infor_set_layout_Rl1);
		Intent nickIntent = host.nextActivity();
		Activity nick = Robolectric.buildActivity(PersonalityNickSetActivity.class, nickIntent).setup().get();
		type(nick, R.id.activity_nick_set_layout_et, "小张");
		press(nick, R.id.title_tv_right);
		settle();
		// The nickname is sent URL-encoded because it is not ASCII.
		host.assertSent("/zlzs/v7/home/modify", "uid=42&key=nickname&val=" + Uri.encode("小张"));
		// The nickname screen's result code is handed to the profile, which then shows the new
		// nickname.
		shadowOf(profile).receiveResult(nickIntent, shadowOf(nick).getResultCode(), null);
		String shown = texts(profile);
		assertTrue(shown, shown.contains("男") && shown.contains(birthday) && shown.contains("小张"));

		// The settings screen is still open, so its nickname switch is pressed there and sends
		// set_showname=1.
		press(settings, R.id.activity_setting_iv_nickname);
		settle();
		host.assertSent("/zlzs/v7/home/modify", "uid=42&key=set_showname&val=1");
		assertEquals(1, host.app.userInfo.set_showname);
		// Unlike log out, this switch leaves the settings screen open.
		assertFalse(settings.isFinishing());
	}

	/** The avatar: a photo from the camera is cut square and uploaded as "face" to /v7/home/modify. */
	@Test
	public void avatarFromTheCameraIsCutAndUploaded() throws Exception {
		Activity profile = host.openLink("com.ts.zlzs.apps.account.activity.PersonalInforlSetActivity");
		press(profile, R.id.personal_infor_set_layout_Rl0);
		tap(ShadowDialog.getLatestDialog(), R.id.dialog_for_getpic_btn_camera);
		Intent camera = host.nextActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is handed an output address instead of returning the picture itself.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme()); // a file:// address is refused on a phone (FileUriExposedException)
		// the camera app writes into the file behind the address it was handed
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("/external/", "")))) {
			// A 60x40 picture is not square, so the cut screen has something to crop.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent cutIntent = host.nextActivity();
		// The cut screen's class is read from its intent, and pressing its title button makes it
		// set a result.
		Activity cut = Robolectric.buildActivity(Class.forName(cutIntent.getComponent().getClassName()).asSubclass(Activity.class), cutIntent).setup().get();
		press(cut, R.id.title_tv_right);
		shadowOf(profile).receiveResult(cutIntent, shadowOf(cut).getResultCode(), null);
		settle();
		String sent = host.requests.toString();
		// The avatar goes up as a multipart request whose file part is named head_cut.jpg.
		assertTrue(sent, sent.contains("/zlzs/v7/home/modify ") && sent.contains("avatar")
				&& sent.contains("filename=\"head_cut.jpg\""));
		assertEquals("头像上传成功!", ShadowToast.getTextOfLatestToast());
	}

	/** A page's picture and video upload: 拍照 and 录像 hand the camera the provider's content address to write. */
	@Test
	public void webPageCameraIsHandedAContentAddress() throws Exception {
		// Both permissions are granted first, so the camera dialog is not held up by a permission
		// request.
		shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		Activity page = Robolectric.buildActivity(APPWebActivity.class, new Intent().putExtra("link", "https://app.service.example/upload")).setup().get();
		// The page script reaches the activity through the object registered on the WebView under
		// zlzs; its methods are called by reflection, as the page would call them.
		Object script = shadowOf((WebView) page.findViewById(R.id.activity_main_webview)).getJavascriptInterface("zlzs");
		for (String pick : new String[] {"onClickforImage", "onClickforVideo"}) {
			script.getClass().getMethod(pick, String.class).invoke(script, "");
			// The picker dialog is posted to the main looper, so the looper is run before the
			// dialog is read.
			shadowOf(Looper.getMainLooper()).idle();
			tap(ShadowDialog.getLatestDialog(), R.id.dialog_for_getpic_btn_camera);
			Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
			assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
			// Masking the flags checks that the write-permission bit is set whatever other flags
			// the intent carries.
			assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	/** Real-name verification's hospital picker lists the city's hospitals (/v7/home/authsets) and "其他"; another city
	 * picked from the city picker lists its hospitals; the hospital pressed is handed back. */
	@Test
	public void hospitalPickerListsACitysHospitalsAndHandsThePickedOneBack() throws Exception {
		Robolectric.buildService(CheckAreaInfoService.class).create(); // the start fills the area table
		host.overrides.put("/zlzs/v7/home/authsets", "{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"11\",\"name\":\"协和医院\"}]}");
		Activity hospitals = host.openLink("com.ts.zlzs.apps.account.more.SelectHospitalActivity&city_id=2=String&city_name=北京市=String");
		settle();
		// The first page asks for city 2's hospitals with an empty search word.
		host.assertSent("/zlzs/v7/home/authsets", "type=hospital&pid=2&page=1&limit=20&word=");
		String shown = texts(hospitals);
		assertTrue(shown, shown.contains("协和医院") && shown.contains("其他"));

		// The title's right button opens the city picker.
		press(hospitals, R.id.title_tv_right);
		Intent pickCity = host.nextActivity();
		Activity cities = Robolectric.buildActivity(SelectCityActivity.class, pickCity).setup().get();
		ExpandableListView cityList = (ExpandableListView) cities.findViewById(R.id.activity_select_city_layout_lv);
		// Clicking group 2 expands it, so its children get flat positions; the next click picks
		// child 2 of that group.
		cityList.performItemClick(null, cityList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
		cityList.performItemClick(null, cityList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2)), 0);
		Intent city = shadowOf(cities).getResultIntent();
		assertEquals("广州市", city.getStringExtra("city_name"));
		host.overrides.put("/zlzs/v7/home/authsets", "{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"21\",\"name\":\"中山医院\"}]}");
		// The picked city goes back to the hospital screen as its result, which reloads the list
		// for that city.
		shadowOf(hospitals).receiveResult(pickCity, Activity.RESULT_OK, city);
		settle();
		// pid=8 is the id handed back with the picked city.
		host.assertSent("/zlzs/v7/home/authsets", "type=hospital&pid=8&page=1");
		shown = texts(hospitals);
		assertTrue(shown, shown.contains("中山医院") && !shown.contains("协和医院"));

		ListView list = (ListView) hospitals.findViewById(R.id.activity_select_hospital_layout_lv);
		// Row 0 holds the only hospital of the new answer, id 21.
		shadowOf(list).performItemClick(0);
		Intent picked = shadowOf(hospitals).getResultIntent();
		assertEquals("21", picked.getStringExtra("hos_id"));
		assertEquals("中山医院", picked.getStringExtra("name"));
		assertTrue(hospitals.isFinishing());
	}

	/** A refused hospital list shows the server's message on the page. */
	@Test
	public void refusedHospitalListShowsItsMessage() throws Exception {
		// Code 400 marks the answer as refused, and its msg is the text the page shows.
		host.overrides.put("/zlzs/v7/home/authsets", "{\"code\":400,\"msg\":\"该城市暂无医院\",\"data\":\"\"}");
		Activity hospitals = host.openLink("com.ts.zlzs.apps.account.more.SelectHospitalActivity&city_id=5=String&city_name=上海市=String");
		settle();
		assertTrue(texts(hospitals).contains("该城市暂无医院"));
	}

	/** A user's tap on a dialog's button (not a "fast click" after the tap that opened it). */
	private static void tap(Dialog dialog, int id) throws InterruptedException {
		// The wait puts the tap after the one that opened the dialog, so it is not ignored as a
		// repeat click.
		Thread.sleep(550);
		dialog.findViewById(id).performClick();
	}
}
