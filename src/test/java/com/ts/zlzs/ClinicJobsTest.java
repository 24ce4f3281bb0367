package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ts.zlzs.devserver.ClinicSocketStandIn;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.ui.clinic.ClinicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the 诊所 tab, against README's example answers and the clinic socket stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClinicJobsTest {

	private final StartJobsTest host = new StartJobsTest();
	private ClinicSocketStandIn socket;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host.setUp();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		socket = new ClinicSocketStandIn(port);
		socket.start();
		System.setProperty("zlzs.clinic.socket", "ws://127.0.0.1:" + port + "/ws");
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<? extends Activity> screen : screens) {
			screen.pause().stop().destroy(); // its observers of the IM stand-in's (static) services go with it
		}
		System.clearProperty("zlzs.clinic.socket");
		socket.stop();
		host.tearDown();
	}

	@Test
	public void openAndCloseTheClinic() throws Exception {
		Activity clinic = openClinic();
		assertSent("/zlzs/v9/clinique/refresh_token", "docid=1001");
		assertSent("/im/soft/clinic_index", "sid=s1001");
		assertEquals("online", socket.statusOf("s1001"));
		assertTrue(host.app.isClinicConnected());

		StartJobsTest.press(clinic, R.id.title_iv_right);
		viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭诊所").performClick();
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
		assertSent("/im/soft/visit_list", "date=0&tag_id=0&page=1");
		assertTrue(StartJobsTest.texts(clinic), StartJobsTest.texts(clinic).contains("李先生"));

		((CompoundButton) clinic.findViewById(R.id.frag_clinic_bottom_label_filtrate)).setChecked(true);
		viewWithText(clinic.findViewById(R.id.frag_clinic_bottom_labels), "高血压").performClick();
		StartJobsTest.settle();
		assertSent("/im/soft/visit_list", "date=0&tag_id=1&page=1");

		StartJobsTest.press(clinic, R.id.frag_clinic_bottom_date);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartJobsTest.settle();
		assertSent("/im/soft/visit_list", "date=\\d{4}-\\d{2}-\\d{2}&tag_id=1&page=1");

		StartJobsTest.press(clinic, R.id.title_iv_right);
		viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "只接付费患者").performClick();
		StartJobsTest.settle();
		assertEquals("busy", socket.statusOf("s1001"));
		assertEquals("busy", host.app.curClinicStatus);
		assertFalse(clinic.isFinishing());
	}

	/** Shows a screen; it is closed after the test. */
	private <T extends Activity> T open(ActivityController<T> controller) {
		screens.add(0, controller);
		return controller.setup().get();
	}

	/** Draws the screen for a second of frames, as the display does, so that its view animations run to their end. */
	private static void drawFrames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 5; i++) {
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** The first view under root showing the text. */
	private static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A request to the path was sent with the parameters. */
	private void assertSent(String path, String params) {
		String requests = host.requests.toString();
		assertTrue(requests, requests.matches("(?s).*" + path + " [^\\n]*\\b" + params + "\\b.*"));
	}

	/** Logs in, presses 在线接诊 on the 诊所 tab and opens the clinic screen it starts. */
	private Activity openClinic() throws Exception {
		host.logIn();
		Activity main = open(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 1)));
		StartJobsTest.settle();
		AdapterView<?> menu = main.findViewById(R.id.frag_clinic_opened_gridview);
		Thread.sleep(550);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		for (int i = 0; i < 5 && shadowOf(host.app).peekNextStartedActivity() == null; i++) {
			StartJobsTest.settle();
		}
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		Intent next = host.nextActivity();
		assertEquals(ClinicActivity.class.getName(), next.getComponent().getClassName());
		Activity clinic = open(Robolectric.buildActivity(ClinicActivity.class, next));
		StartJobsTest.settle();
		return clinic;
	}
}
