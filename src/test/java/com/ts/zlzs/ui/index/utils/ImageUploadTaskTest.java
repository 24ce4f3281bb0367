/*
 * Runs ImageUploadTask against a local MockWebServer and checks what it does to the ResourceInfo
 * it was given and to the adapter. setUp starts the server, points the HttpClient base-URL system
 * property at it, builds an activity and an empty adapter, and counts the adapter's change
 * notifications in notified. The upload helper writes a small photo, starts the task, and waits
 * for a new notification before handing the image back for assertions. tearDown clears the
 * property and stops the server.
 */
package com.ts.zlzs.ui.index.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvishew.xlog.LogLevel;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.bean.forum.ResourceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadTaskTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * A one-element array so the anonymous observer can increment it; it counts onChanged calls
     * over the whole test.
     */
    private final int[] notified = new int[1];
    private Activity activity;
    private BaseAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Logger.init(LogLevel.ALL, "ZLZS", "zlzs", false, "zlzs");
        server.start();
        // The port is known only after start(), so the property must be set after the server is
        // started.
        System.setProperty(HttpClient.API_BASE_PROPERTY, "http://127.0.0.1:" + server.getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter has no items; the task's effect on it is seen only through the observer
        // registered below.
        adapter = new BaseAdapter() {
            public int getCount() { return 0; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return null; }
        };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notified[0]++;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HttpClient.API_BASE_PROPERTY);
        server.shutdown();
    }

    private ResourceInfo upload() throws Exception {
        File photo = new File(activity.getCacheDir(), "IMG_0001.jpg");
        // The bytes need not form a real picture: they only become the file part of the upload
        // form.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        ResourceInfo image = new ResourceInfo();
        image.path = photo.getPath();
        // The tests expect this 2 to turn into 1 after a successful upload and into 0 after a
        // failed one.
        image.status = 2;
        // Take a baseline so the loop waits for a new notification, not one left from an earlier
        // upload.
        int before = notified[0];
        new ImageUploadTask(activity, adapter, image).execute();
        // Polls up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each round so
        // results posted there run; if nothing arrives it returns anyway and the assertions fail.
        for (int i = 0; i < 250 && notified[0] == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return image;
    }

    /** the photo goes up as a signed multipart form; the id the server gives marks it uploaded */
    @Test
    public void uploadedImageTakesTheServersId() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"\",\"data\":{\"id\":\"8812\"}}"));

        ResourceInfo image = upload();

        assertEquals("8812", image.id);
        assertEquals(1, image.status);
        assertEquals(1, notified[0]);
        // takeRequest returns the first recorded request; its body is searched for the multipart
        // parts.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("name=\"image\"; filename=\"IMG_0001.jpg\""));
        assertTrue(body.contains("name=\"timestamp\""));
        assertTrue(body.contains("name=\"sign\""));
    }

    /** a refused upload and an unreachable server both mark the photo failed, each with its message */
    @Test
    public void refusedOrUnreachableUploadMarksImageFailed() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":400,\"msg\":\"格式错误\",\"data\":\"\"}"));
        ResourceInfo refused = upload();
        assertEquals(0, refused.status);
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the base-URL property still names its old port, so this second
        // upload cannot connect.
        server.shutdown();
        ResourceInfo unreachable = upload();
        assertEquals(0, unreachable.status);
        assertEquals("数据解析错误，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
