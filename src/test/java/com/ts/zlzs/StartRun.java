package com.ts.zlzs;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Toast;

import com.ts.zlzs.devserver.ApiStandIn;
import com.ts.zlzs.devserver.ClinicSocketStandIn;
import com.ts.zlzs.ui.APPWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run under Robolectric as a phone would (README: "Start"): the manifest's ZlzsApplication, then
 * LoadingActivity and each activity it starts, with the API stand-in answering from the folder in -Danswers and the
 * setting zlzs.api.base pointing at it. Prints each screen's class and the texts it shows. -Dlogin=user:password
 * types them into the login screen and presses its login button; -Dtabs=message,friend,personal then presses those
 * tabs of MainActivity in turn. -Dlink=zlzs://specified_action?... then opens that link in the in-app browser
 * (APPWebActivity), as a page's link is opened, and follows the screen it starts.
 * Not a test (its name doesn't end in Test): run it with README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	/**
	 * The activity now shown; stack holds every activity shown so far, newest on top, and screen
	 * is always its top once finished ones are popped.
	 */
	private Activity screen;
	private final Deque<Activity> stack = new ArrayDeque<>();
	/**
	 * How many toasts were already printed, and the last dialog printed, so print reports only new
	 * ones.
	 */
	private int toasts;
	private Dialog dialog;

	@Test
	public void start() throws Exception {
		Host.setUp();
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again and the number
		// passed on, so the port is free only until something else binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ApiStandIn.main(new String[]{System.getProperty("answers", "answers"), String.valueOf(port)});
		System.setProperty("zlzs.api.base", "http://127.0.0.1:" + port);
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ClinicSocketStandIn.main(new String[]{String.valueOf(port)});
		System.setProperty("zlzs.clinic.socket", "ws://127.0.0.1:" + port + "/ws");

		// the user grants what the start asks for (HiPermission's dialog)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
		show(Robolectric.buildActivity(LoadingActivity.class).setup());
		String login = System.getProperty("login");
		String tabs = System.getProperty("tabs");
		// At most 20 steps, so screens that keep starting each other cannot loop forever.
		for (int step = 0; step < 20; step++) {
			if (follow()) {
				continue;
			}
			// Finished screens are popped so the loop acts on the one below, but the bottom one is
			// always kept.
			while (screen.isFinishing() && stack.size() > 1) {
				stack.pop();
				screen = stack.peek();
				System.out.println("  [back on " + screen.getClass().getName() + "]");
			}
			String name = screen.getClass().getSimpleName();
			if (login != null && name.equals("LoginActivity")) {
				// Limit 2 keeps a password that contains ':' whole; with no colon the password is
				// empty.
				String[] pair = login.split(":", 2);
				typeInto("act_login_et_username", pair[0]);
				typeInto("act_login_et_password", pair.length > 1 ? pair[1] : "");
				System.out.println("  [typed the user name and password, pressed act_login_btn_login]");
				press("act_login_btn_login");
				// Cleared so the login is typed only once, even if LoginActivity shows again.
				login = null;
				StartJobsTest.settle();
				print(screen);
			} else if (tabs != null && name.equals("MainActivity")) {
				for (String tab : tabs.split(",")) {
					System.out.println("  [pressed the tab act_main_tv_tab_" + tab + "]");
					press("act_main_tv_tab_" + tab);
					StartJobsTest.settle();
					print(screen);
				}
				tabs = null;
			} else if (!name.equals("LoginActivity") && !name.equals("MainActivity") && stack.size() > 1) {
				System.out.println("  [pressed back]");
				screen.onBackPressed();
				StartJobsTest.settle();
			} else {
				break;
			}
		}
		String link = System.getProperty("link");
		if (link != null) {
			System.out.println("  [opened the link " + link + " in the in-app browser]");
			show(Robolectric.buildActivity(APPWebActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), APPWebActivity.class).putExtra("link", link)).setup());
			// Only the first screen the link starts is followed, not what that screen starts.
			follow();
		}
	}

	/** Runs the main looper (and the stand-in's answers) for a while, then starts the next activity or service, if any. */
	private boolean follow() throws Exception {
		StartJobsTest.settle();
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			System.out.println("  [service " + service.getComponent().getShortClassName() + "]");
			Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(cls, service).create().startCommand(0, 1);
			StartJobsTest.settle();
		}
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return false;
		}
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		show(Robolectric.buildActivity(cls, next).setup());
		return true;
	}

	private void show(ActivityController<? extends Activity> controller) throws Exception {
		screen = controller.get();
		stack.push(screen);
		StartJobsTest.settle();
		print(screen);
	}

	private void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
		printTexts(activity.getWindow().getDecorView());
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		if (toasts < shown.size()) {
			toasts = shown.size();
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		// A dialog is printed once, and only while it is showing.
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			System.out.println("   dialog:");
			printTexts(latest.getWindow().getDecorView());
		}
	}

	private static void printTexts(View root) {
		for (String line : StartJobsTest.texts(root).split("\n")) {
			if (!line.isEmpty()) {
				System.out.println("   " + line);
			}
		}
	}

	private View find(String idName) {
		// An unknown name gives identifier 0, which matches no view, so press and typeInto then
		// fail on null.
		return screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
	}

	private void typeInto(String idName, String text) {
		((EditText) find(idName)).setText(text);
	}

	private void press(String idName) {
		find(idName).performClick();
	}
}
