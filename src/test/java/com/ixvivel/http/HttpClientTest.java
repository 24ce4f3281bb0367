/*
 * Runs HttpClient against an okhttp MockWebServer under Robolectric. Each test checks which
 * ResultCallback methods fire, in what order, and whether any ran off the main looper. Robolectric
 * holds work posted to the main looper until it is idled, so waitFor sleeps and idles in turn
 * until enough events arrive. The tests cover a post with common params, server and connection
 * errors, callbacks silenced by disableListener or cancelTag, rewriting of example hosts to a
 * configured base, and file download with progress.
 */
package com.ixvivel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvivel.http.callback.ResultCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * A new server for each test instance; tearDown shuts it down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    /** what the callback heard, in order, each with the thread it ran on */
    static class Recorder implements ResultCallback {
        final List<String> events = new ArrayList<>();
        Response errorResponse;
        /**
         * Set once any callback runs on a thread other than the main looper's, and never reset.
         */
        boolean offMainThread;

        private void add(String e) {
            if (Looper.myLooper() != Looper.getMainLooper()) offMainThread = true;
            events.add(e);
        }

        /**
         * false lets every callback through; finishingPageHearsNothing overrides it to true.
         */
        public boolean disableListener() { return false; }
        public void onBefore(BaseRequest request, int id) { add("before " + id); }
        public void onAfter(String response, Exception e, int id) { add("after " + id); }
        /**
         * Progress and cache calls are ignored, so only before, success, error and after appear in
         * events.
         */
        public void upProgress(long c, long t, float p, long s, int id) { }
        public void handleNetErr(Call call, Response response, Exception e, int id) {
            errorResponse = response;
            add("error " + id);
        }
        public void onSuccess(String response, int id) { add("success " + id + " " + response); }
        public void onCacheSuccess(String response, Call call, int id) { }
        public void onCacheError(Call call, Exception e, int id) { }
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so the base override from exampleHostsGoToTheConfiguredBase does not reach other
        // tests.
        System.clearProperty(HttpClient.API_BASE_PROPERTY);
        server.shutdown();
    }

    private static void waitFor(List<?> events, int count) throws InterruptedException {
        // Up to 250 rounds of 20ms, about 5s; each round idles the main looper so posted callbacks
        // run. On timeout it returns silently and the assertion that follows fails.
        for (int i = 0; i < 250 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** a post carries its params and the common params; the body reaches onSuccess with the caller's what */
    @Test
    public void postReachesOnSuccessWithBodyAndWhat() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"\",\"data\":{\"days\":3}}"));
        server.start();
        // Common params live on the shared HttpClient instance, so this uuid is removed at the end
        // of the test.
        HttpClient.getInstance().getCommonParams().put("uuid", "u-1");
        HttpParams params = new HttpParams();
        params.put("uid", "42");
        params.put("op", "signin");
        Recorder cb = new Recorder();

        HttpClient.post(server.url("/zlzs/v9/center/signin").toString(), params, 5, cb);
        waitFor(cb.events, 3);

        // The order is before, then success with the raw body, then after, each carrying the what
        // (5) passed to post.
        assertEquals("[before 5, success 5 {\"code\":200,\"msg\":\"\",\"data\":{\"days\":3}}, after 5]", cb.events.toString());
        assertTrue(!cb.offMainThread);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The form body lists the common params first, then the request params in the order they
        // were put.
        assertEquals("uuid=u-1&uid=42&op=signin", request.getBody().readUtf8());
        HttpClient.getInstance().getCommonParams().remove("uuid");
    }

    /** a 500 and a refused connection both reach handleNetErr (with and without a response), framed by onBefore/onAfter */
    @Test
    public void serverErrorAndRefusedConnectionReachHandleNetErr() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        Recorder failed = new Recorder();
        HttpClient.get(server.url("/im/soft/user").toString(), new HttpParams("sid", "s"), 2, failed);
        waitFor(failed.events, 3);
        assertEquals("[before 2, error 2, after 2]", failed.events.toString());
        // The 500 reaches handleNetErr with its Response.
        assertEquals(500, failed.errorResponse.code());
        assertEquals("/im/soft/user?sid=s", server.takeRequest().getPath());

        String closed = server.url("/v9/forum/list").toString();
        // The URL is taken before shutdown, so the request targets a port with no server and fails
        // to connect.
        server.shutdown();
        Recorder refused = new Recorder();
        HttpClient.post(closed, new HttpParams(), 1, refused);
        waitFor(refused.events, 3);
        assertEquals("[before 1, error 1, after 1]", refused.events.toString());
        // With no connection, handleNetErr gets a null response.
        assertNull(refused.errorResponse);
    }

    /** a page that is finishing (disableListener) hears nothing of its request */
    @Test
    public void finishingPageHearsNothing() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        server.start();
        Recorder cb = new Recorder() {
            @Override
            public boolean disableListener() { return true; }
        };

        HttpClient.post(server.url("/v9/forum/list").toString(), new HttpParams(), 1, cb);
        // takeRequest blocks until the server has the request; then 300ms and an idle give any
        // callbacks time to run.
        server.takeRequest();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // Not even onBefore fires when disableListener is true.
        assertEquals("[]", cb.events.toString());
    }

    /** cancelling a tag silences its pending request (each keystroke of the drug search cancels the previous tips request) */
    @Test
    public void cancelledTagCallsBackNothingAfterOnBefore() throws Exception {
        // Headers are held back 2 seconds so the response is still pending when the tag is
        // cancelled.
        server.enqueue(new MockResponse().setBody("{\"code\":200}").setHeadersDelay(2, TimeUnit.SECONDS));
        server.start();
        Recorder cb = new Recorder();

        HttpClient.post(server.url("/zlzs/v9/clinique/summary_drug_suggest").toString(), new HttpParams("kw", "阿"), 0, cb,
                "sendRequset4drugsTips");
        server.takeRequest();
        HttpClient.getInstance().cancelTag("sendRequset4drugsTips");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // onBefore had already fired before the cancel, and nothing follows it.
        assertEquals("[before 0]", cb.events.toString());
    }

    /** with zlzs.api.base set, a request to an *.example host goes to that base with its path and query kept */
    @Test
    public void exampleHostsGoToTheConfiguredBase() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"\",\"data\":[]}"));
        server.start();
        // The base points at the mock server, so the rewritten request arrives there.
        System.setProperty(HttpClient.API_BASE_PROPERTY, "http://127.0.0.1:" + server.getPort());
        Recorder cb = new Recorder();

        HttpClient.post("https://api.forum.example/v9/forum/attention_forum", new HttpParams("uid", "7"), 0, cb);
        waitFor(cb.events, 3);

        assertEquals("[before 0, success 0 {\"code\":200,\"msg\":\"\",\"data\":[]}, after 0]", cb.events.toString());
        // The host is replaced but the path is kept; uid travels in the post body, not in the
        // path.
        assertEquals("/v9/forum/attention_forum", server.takeRequest().getPath());
    }

    /** download writes the body into the app's storage reporting progress up to the whole; a 404 reports failure */
    @Test
    public void downloadWritesFileWithProgressAndBrokenUrlFails() throws Exception {
        // 64KiB of bytes 0, 1, ... 255 repeating, so any lost or reordered chunk fails the byte
        // comparison.
        byte[] content = new byte[64 * 1024];
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        // Responses are served in enqueue order, so this 404 goes to the second download.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        // Files are written under loadingImg in the app's files directory, named by each
        // Recording.
        final String dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "loadingImg").getPath();
        final List<String> events = new ArrayList<>();
        final long[] lastProgress = new long[2];
        final File[] saved = new File[1];

        class Recording extends FileCallback {
            Recording(String name) { super(dir, name); }
            @Override public void onSuccess(File file, Call call, Response response) { saved[0] = file; events.add("success"); }
            @Override public void onError(Call call, Response response, Exception e) { events.add("error"); }
            @Override public void downloadProgress(long current, long total, float progress, long speed) {
                lastProgress[0] = current;
                lastProgress[1] = total;
            }
        }
        HttpClient.download(server.url("/ads/launch.jpg").toString(), null, new Recording("launch.jpg"));
        waitFor(events, 1);
        // Started only after the first download has reported, so each request meets the response
        // meant for it.
        HttpClient.download(server.url("/ads/missing.jpg").toString(), null, new Recording("missing.jpg"), 0);
        waitFor(events, 2);

        assertEquals("[success, error]", events.toString());
        assertNotNull(saved[0]);
        assertEquals(new File(dir, "launch.jpg"), saved[0]);
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(saved[0].toPath())));
        // The last progress call reports current and total both equal to the full 65536 bytes.
        assertEquals(content.length, lastProgress[0]);
        assertEquals(content.length, lastProgress[1]);
    }
}
