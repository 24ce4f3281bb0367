package com.ts.zlzs.utils.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OssUploaderTest {

    /** 上传失败时：onFailure 拿到本地文件和异常，登记的失败 Runnable 在主线程执行，成功的那个不执行 */
    @Test
    public void failedUploadRunsFailureCallbackOnMainThread() throws Exception {
        File video = File.createTempFile("video", ".mp4");
        final List<String> ran = new ArrayList<>();
        final String[] failedFile = new String[1];
        final ClientException[] error = new ClientException[1];
        final CountDownLatch done = new CountDownLatch(1);
        MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
        UploadCallback<UploadRequest, UploadResult> callback = new UploadCallback<UploadRequest, UploadResult>(handler) {
            @Override
            public void onFailure(UploadRequest request, ClientException clientException, ServiceException serviceException) {
                failedFile[0] = request.getLocalFile();
                error[0] = clientException;
                addCallback(null, new Runnable() {
                    @Override
                    public void run() {
                        ran.add("failure:" + Thread.currentThread().getName());
                    }
                });
                super.onFailure(request, clientException, serviceException);
                done.countDown();
            }
        }.addCallback(new Runnable() {
            @Override
            public void run() {
                ran.add("always");
            }
        });
        callback.addCallback(new Runnable() {
            @Override
            public void run() {
                ran.add("success");
            }
        }, null);

        OssUploader uploader = new OssUploader(new OSSClient(RuntimeEnvironment.getApplication(),
                "http://oss.invalid", null, new ClientConfiguration()), "bucket");
        uploader.asyncMultiPartUpload("2026/1/" + video.getName(), video.getAbsolutePath(), callback,
                new UploadProgressCallback<Object>(handler));

        assertTrue(done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(video.getAbsolutePath(), failedFile[0]);
        assertNotNull(error[0]);
        assertEquals(2, ran.size());
        assertEquals("always", ran.get(0));
        assertEquals("failure:" + Looper.getMainLooper().getThread().getName(), ran.get(1));
    }

    /** 本地文件不存在时不交给 OSS，直接以该文件失败 */
    @Test
    public void missingLocalFileFails() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] message = new String[1];
        MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
        OssUploader uploader = new OssUploader(new OSSClient(RuntimeEnvironment.getApplication(),
                "http://oss.invalid", null, new ClientConfiguration()), "bucket");
        uploader.asyncMultiPartUpload("k", "/no/such/file.mp4", new UploadCallback<UploadRequest, UploadResult>(handler) {
            @Override
            public void onFailure(UploadRequest request, ClientException clientException, ServiceException serviceException) {
                message[0] = clientException.getMessage();
                done.countDown();
            }
        }, new UploadProgressCallback<Object>(handler));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(message[0].contains("/no/such/file.mp4"));

    }
}
