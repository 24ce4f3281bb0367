/*
 * Robolectric tests of UpdateService, which downloads an APK from the URL in its start intent
 * through DownloadManager, shows progress in notification 9, and then starts the package installer
 * or reports an error. Each test serves the file from a MockWebServer and starts the service with
 * create and startCommand. It waits for the background download, then drains the main looper,
 * where the notification updates and the final steps run. Starting again for a file that is
 * already downloaded goes straight to the installer.
 */
package com.ixvivel.libs.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.network.client.download.DownloadManager;
import com.network.client.download.model.Progress;
import com.ts.zlzs.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * Started in setUp and shut down in tearDown, so each test gets its own request queue and
     * request count.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.setUp(); // a phone's notification sound and mounted storage
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds the start intent with the extras the service reads: the source URL, notification id
     * 9, the external cache directory and the file name. It then runs create followed by
     * onStartCommand with start id 1.
     */
    private ServiceController<UpdateService> start(String url) {
        Intent intent = new Intent(app, UpdateService.class);
        intent.putExtra("requestUrl", url);
        intent.putExtra("downloadid", 9);
        intent.putExtra("savePath", app.getExternalCacheDir().getPath());
        intent.putExtra("saveName", "zlzs.apk");
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    /** runs the main-thread tasks until the download has ended, returning the highest progress the notification showed */
    private int runUntilEnded(String url) throws InterruptedException {
        // Polls the download's Progress for up to 250 × 20 ms (about five seconds), stopping early
        // once it has finished or failed.
        Progress progress = DownloadManager.getInstance().getProgress(url);
        for (int i = 0; i < 250 && progress.status != Progress.FINISH && progress.status != Progress.ERROR; i++) {
            Thread.sleep(20);
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int shown = -1;
        // Queued tasks run one at a time instead of through idle(), so the notification can be
        // sampled after each one. The highest progress seen is returned, or -1 if no notification
        // was ever shown.
        while (!looper.isIdle()) {
            looper.runOneTask();
            Notification n = notifications.getNotification(9);
            if (n != null) shown = Math.max(shown, n.extras.getInt(Notification.EXTRA_PROGRESS));
        }
        return shown;
    }

    /** the APK is written with a progress notification, then handed to the installer; once downloaded it is installed without fetching again */
    @Test
    public void updateDownloadWritesApkWithProgressNotificationThenInstalls() throws Exception {
        // A 200 KiB body with a repeating byte pattern, so a misordered or truncated write fails
        // the byte comparison.
        byte[] apk = new byte[200 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        // Throttling to 50 KiB every 150 ms splits the 200 KiB into four chunks over about 600 ms,
        // so the service has intermediate progress to report.
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)).throttleBody(50 * 1024, 150, TimeUnit.MILLISECONDS));
        String url = server.url("/apk/zlzs_9.1.apk").toString();

        ServiceController<UpdateService> controller = start(url);
        Notification started = notifications.getNotification(9);
        assertEquals("正在下载升级包...", started.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, started.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // The first notification is posted before the download completes, so its progress is below
        // the maximum.
        assertTrue(started.extras.getInt(Notification.EXTRA_PROGRESS) < 100);
        assertEquals(100, runUntilEnded(url));

        File file = new File(app.getExternalCacheDir(), "zlzs.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The installer intent points at the saved file through a FileProvider content URI.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ts.zlzs.FileProvider", install.getData().getAuthority());
        // The progress notification is cancelled once the installer is launched.
        assertNull(notifications.getNotification(9));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // A second start with the same URL finds the finished file and launches the installer
        // without a new request, as the request count of 1 confirms.
        ServiceController<UpdateService> again = start(url);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(shadowOf(again.get()).isStoppedBySelf());
        assertEquals(1, server.getRequestCount());
    }

    /** a broken update URL reports the failure, clears the notification and stops */
    @Test
    public void brokenUpdateUrlReportsFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/apk/missing.apk").toString();

        ServiceController<UpdateService> controller = start(url);
        runUntilEnded(url);

        // A 404 ends the download in error. The service then shows a toast, cancels the
        // notification, starts nothing and stops itself.
        assertEquals("下载错误", ShadowToast.getTextOfLatestToast());
        assertNull(notifications.getNotification(9));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
