package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.ts.zlzs.devserver.ClinicSocketStandIn;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.ui.clinic.ClinicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the 诊所 tab, against README's example answers and the clinic socket stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClinicJobsTest {

	private final StartJobsTest host = new StartJobsTest();
	private ClinicSocketStandIn socket;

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
		System.clearProperty("zlzs.clinic.socket");
		socket.stop();
		host.tearDown();
	}

	@Test
	public void openAndCloseTheClinic() throws Exception {
		Activity clinic = openClinic();
		assertTrue(sent("/zlzs/v9/clinique/refresh_token", "docid=1001"));
		assertTrue(sent("/im/soft/clinic_index", "sid=s1001"));
		assertEquals("online", socket.statusOf("s1001"));
		assertTrue(host.app.isClinicConnected());

		StartJobsTest.press(clinic, R.id.title_iv_right);
		((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clinic_change_status))
				.check(R.id.dialog_clinic_status_out);
		StartJobsTest.settle();
		assertTrue(clinic.isFinishing());
		assertFalse(host.app.isClinicConnected());
		assertEquals("offline", socket.statusOf("s1001"));
	}

	/** Whether a request to the path was sent with the parameter. */
	private boolean sent(String path, String param) {
		return host.requests.toString().matches("(?s).*" + path + " [^\\n]*\\b" + param + "\\b.*");
	}

	/** Logs in, presses 在线接诊 on the 诊所 tab and opens the clinic screen it starts. */
	private Activity openClinic() throws Exception {
		host.logIn();
		Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_pos", 1)).setup().get();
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
		Activity clinic = Robolectric.buildActivity(ClinicActivity.class, next).setup().get();
		StartJobsTest.settle();
		return clinic;
	}
}
