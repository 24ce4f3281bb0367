/*
 * Checks LogUploader.uploadUserActionData against a local MockWebServer under Robolectric. One
 * test zips a one-line log, uploads it with a uid parameter and inspects the multipart request the
 * server recorded. It then runs the main looper until the callback reports the server's answer.
 * The other test passes a missing file, first with empty and then with null parameters, and
 * expects a refusal through the callback with no request sent. The callback writes its kind, code
 * and message into a shared three-slot array that each test reads afterwards.
 */
package com.ixvivel.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.ixvivel.libs.util.ZipUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Slot 0 holds "error" or "success", slot 1 the code and slot 2 the message; while slot 0 is
     * still null, no callback has run.
     */
    private final Object[] result = new Object[3];

    private final LogUploader.UploadCallback callback = new LogUploader.UploadCallback() {
        @Override
        public void onError(int code, String msg) {
            result[0] = "error";
            result[1] = code;
            result[2] = msg;
        }

        @Override
        public void onSuccess(int code, String msg) {
            result[0] = "success";
            result[1] = code;
            result[2] = msg;
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** 压缩后的日志以 multipart 表单 (参数 + "log" 文件) 上传，服务器的应答回到主线程 */
    @Test
    public void zippedLogIsPostedAndServerAnswerReported() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));
        server.start();
        File dir = Files.createTempDirectory("upl").toFile();
        File log = new File(dir, "temp.log");
        FileWriter w = new FileWriter(log);
        w.write("12-10 10:00:00.000: Net: hello\r\n");
        w.close();
        String zip = new File(dir, "com.ts.zlzs_uuid.log").getPath();
        // syncZip must report success so that a real zip is uploaded; a zip stores entry names
        // uncompressed, which is why the body check for "temp.log" below can find the entry's
        // name.
        assertTrue(ZipUtils.syncZip(log.getPath(), zip));

        Map<String, String> kv = new HashMap<String, String>();
        kv.put("uid", "42");
        LogUploader.uploadUserActionData(new Handler(Looper.getMainLooper()), kv, zip,
                server.url("/common/feedback/log").toString(), callback);

        // takeRequest blocks until the upload reaches the server, so the body checks run only
        // after the request was sent, whichever thread sent it.
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        assertEquals("POST", request.getMethod());
        assertEquals("/common/feedback/log", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"uid\"") && body.contains("42"));
        assertTrue(body.contains("name=\"log\"; filename=\"com.ts.zlzs_uuid.log\""));
        assertTrue(body.contains("temp.log"));
        // The callback is posted through the main-looper Handler, and Robolectric runs it only
        // when the looper is idled. The loop polls up to 200 times with 20 ms sleeps, about four
        // seconds, and stops as soon as slot 0 is set.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("success", result[0]);
        assertEquals(200, result[1]);
        assertEquals("{\"code\":200,\"msg\":\"ok\"}", result[2]);
    }

    /** 文件不存在、参数为空时不发请求，直接报 400 */
    @Test
    public void missingFileOrParamsAreRefusedWithoutRequest() throws Exception {
        server.start();
        String url = server.url("/common/feedback/log").toString();
        Handler handler = new Handler(Looper.getMainLooper());
        // No looper idling follows this call, so the refusal must reach the callback before the
        // call returns; an empty map passes the parameter check, and the error names the missing
        // file.
        LogUploader.uploadUserActionData(handler, new HashMap<String, String>(), "/no/such/file.zip", url, callback);
        assertEquals(400, result[1]);
        assertEquals("log file not found!", result[2]);
        // The file is still missing but the message changes, so with null parameters the parameter
        // check is decided before the file check.
        LogUploader.uploadUserActionData(handler, null, "/no/such/file.zip", url, callback);
        assertEquals("The upload parameters are incomplete！", result[2]);
        // Zero recorded requests shows that neither refused call reached the network.
        assertEquals(0, server.getRequestCount());
    }
}
