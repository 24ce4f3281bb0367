/*
 * Robolectric tests of the share dialog opened by ShareManager. Each test chooses the share
 * targets with a type string, takes the GridView from the latest dialog, clicks an item and checks
 * the effect: the order of the items, the clipboard text, the intent that was started, or the
 * callbacks recorded in heard. setUp starts Logger, builds a bare Activity and points the share
 * cache at a fresh temporary folder. Where an image is downloaded from a MockWebServer, the
 * started intent is polled with awaitStartedActivity, because it appears only after the main
 * looper has run and some real time has passed.
 */
package com.ixvivel.libs.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.ixvivel.libs.share.adapter.ShareItem;
import com.ixvivel.libs.share.callback.ShareCallback2;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.share.qq.QQShareActivity;
import com.ixvivel.libs.share.sina.WBShareActivity;
import com.ts.zlzs.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    /**
     * Each callback appends its own token, so the string holds the order and the number of
     * callbacks; "err;" means exactly one error and no success.
     */
    private final StringBuilder heard = new StringBuilder();
    private final ShareCallback2 callback = new ShareCallback2() {
        @Override
        public void shareSucceed() {
            heard.append("succeed;");
        }

        @Override
        public void shareErr() {
            heard.append("err;");
        }
    };

    @Before
    public void setUp() throws Exception {
        Logger.init(android.util.Log.VERBOSE, "share", "", false, "share");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets its own cache folder inside the TemporaryFolder, which the rule deletes
        // after the test.
        ShareConfig.getInstance(activity).setShareCachePath(tmp.newFolder("share").getPath() + "/");
    }

    private GridView openDialog(String types, String imageUrl) {
        // The link carries spaces at both ends, so the clipboard test and the wechat_friend test
        // can show that only the trimmed link is passed on.
        ShareManager.getInstance().setShareType(types).showShareDialog(activity, " https://app.example/case/7 ", "Case 7", "A case", imageUrl, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (GridView) dialog.findViewById(R.id.dialog_share_selector_gv_selector);
    }

    private void click(GridView grid, int position) {
        // No row view is passed; the position doubles as the item id.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void dialogShowsTheTargetsInTheOrderAsked() {
        ShareManager.getInstance().setDefaultShareType().showShareDialog(activity, "https://app.example/case/7", "Case 7", "A case", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.dialog_share_selector_gv_selector);
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            codes.append(((ShareItem) grid.getAdapter().getItem(i)).code).append(' ');
        }
        // The codes are joined with a trailing space, so the expected string ends with one.
        assertEquals("wechat wechat_moments qq qqzone weibo ", codes.toString());

        // no known target: no dialog
        dialog.dismiss();
        ShareManager.getInstance().setShareType("qq").showShareDialog(activity, "https://app.example/case/7", "Case 7", "A case", "");
        // The latest dialog is still the dismissed one, which shows that no new dialog was created
        // for the type "qq".
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void copyLinkPutsTheTrimmedLinkOnTheClipboard() {
        click(openDialog("copy_link", ""), 0);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://app.example/case/7", cm.getText().toString());
        // The dialog is dismissed once an item has been chosen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wechatShareStartsWechatOnlyWhenItIsInstalled() {
        click(openDialog("wechat", ""), 0);
        // Nothing is started while no package named com.tencent.mm is installed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package with that name through the shadow PackageManager is enough for the
        // next share to start an activity.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        click(openDialog("wechat_friend", ""), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
        // The shared text is the title, the description and the trimmed link, joined by newlines.
        assertEquals("Case 7\nA case\nhttps://app.example/case/7", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void qqShareReachesTheStandInAndTheCallerHearsItFailed() {
        click(openDialog("3", "https://app.example/i.png"), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("shareFlag", -1));
        assertEquals("Case 7", intent.getStringExtra("title"));

        // Creating the activity from the captured intent runs its onCreate. The assertions below
        // show that it finishes at once and that the caller's callback hears one error.
        QQShareActivity qq = Robolectric.buildActivity(QQShareActivity.class, intent).create().get();
        assertTrue(qq.isFinishing());
        assertEquals("err;", heard.toString());
    }

    @Test
    public void weiboShareDownloadsTheIconThenTheStandInRefuses() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        // MockWebServer answers in the order the responses were queued, whatever the path. The PNG
        // therefore goes to the first share and the 404 to the second.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            click(openDialog("5", server.url("/icon.png").toString()), 0);
            Intent intent = awaitStartedActivity(50);
            assertEquals(WBShareActivity.class.getName(), intent.getComponent().getClassName());
            // The downloaded icon is saved as a file, and its path is passed in the imageShare
            // extra.
            assertTrue(new File(intent.getStringExtra("imageShare")).isFile());

            WBShareActivity wb = Robolectric.buildActivity(WBShareActivity.class, intent).create().get();
            assertTrue(wb.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(wb).getResultCode());
            assertEquals("err;", heard.toString());

            // the icon server fails: nothing is shared, nobody is called back
            click(openDialog("5", server.url("/missing.png").toString()), 0);
            // The first call takes the earlier icon request. The second blocks until the
            // /missing.png request has arrived, so the check below runs only after the download
            // was tried.
            server.takeRequest();
            server.takeRequest();
            // Five polls allow about half a second of looper time for anything to be started.
            assertNull(awaitStartedActivity(5));
            // An unchanged log shows that a failed download calls neither callback.
            assertEquals("err;", heard.toString());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void imagesShareKeepsTheCallersList() throws Exception {
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start();
        try {
            // A mutable list, so any change the share made to it would show in the size check
            // below.
            List<String> images = new ArrayList<String>(Arrays.asList(server.url("/goods.png").toString()));
            ShareManager.getInstance().duotuWechatShare(activity, "A case", "Case 7", "https://app.example/case/7", images, "");
            Intent intent = awaitStartedActivity(50);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
            assertEquals(1, images.size());
        } finally {
            server.shutdown();
        }
    }

    /**
     * Each try advances the main looper by 100 ms and takes the next started intent. It then
     * sleeps 20 ms of real time so that work on other threads can progress. With 50 tries, this
     * gives up to 5 s of looper time before it returns null.
     */
    private Intent awaitStartedActivity(int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
