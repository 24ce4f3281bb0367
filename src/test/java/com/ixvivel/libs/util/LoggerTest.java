/*
 * Robolectric tests of Logger and LogFiles. They cover writing encrypted log lines, merging them
 * into a zip reported through an asynchronous callback, and decoding a log back to text with
 * Logger.decodeLogFile. The callback can arrive off the main thread, so its outcome is stored in a
 * shared two-slot array that the tests poll while idling the main looper.
 */
package com.ixvivel.libs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvishew.xlog.LogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Slot 0 receives the zip path on success and slot 1 the error message. Both start as null,
     * and awaitCallback stops as soon as either is set.
     */
    private final String[] result = new String[2];

    /**
     * Waits up to 200 × 20 ms (about four seconds), running main-looper tasks on each turn in case
     * the callback is posted there.
     */
    private void awaitCallback() throws InterruptedException {
        for (int i = 0; i < 200 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logger 把加密日志（DES，key 为 8 字节的 logName）写到当天的文件；打包成 zip，解压后由 LogDecoder 用同一个 key 解出原文 */
    @Test
    public void logIsEncryptedZippedAndDecodedBack() throws Exception {
        Logger.init(LogLevel.ALL, "ZLZS", "zlzs", true, "zlzs2017");
        Logger.i("Net", "login ok uid=42");
        Logger.e("Crash", "boom", new IllegalStateException("bad state"));
        Logger.getLogZipFilePath("logs.zip", new LogFiles.LogFileCallback() {
            @Override
            public void onSuccess(String filePath) {
                result[0] = filePath;
            }

            @Override
            public void onError(String msg) {
                result[1] = msg;
            }
        });
        awaitCallback();
        assertEquals(null, result[1]);
        assertNotNull(result[0]);
        File zip = new File(result[0]);

        // The zip holds a single entry, temp.log, whose bytes are the merged log still in
        // encrypted form.
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        ZipEntry entry = in.getNextEntry();
        assertEquals("temp.log", entry.getName());
        byte[] encrypted = readAll(in);
        in.close();
        // ISO-8859-1 maps every byte to exactly one char, so this plaintext search cannot be
        // confused by invalid UTF-8 sequences.
        assertFalse(new String(encrypted, "ISO-8859-1").contains("login ok"));

        // The entry bytes are copied to a file because decodeLogFile takes file paths, not
        // streams.
        File enc = new File(zip.getParentFile(), "copy.bin");
        FileOutputStream out = new FileOutputStream(enc);
        out.write(encrypted);
        out.close();
        File dec = new File(zip.getParentFile(), "plain.txt");
        Logger.decodeLogFile(enc.getPath(), dec.getPath());
        String plain = new String(Files.readAllBytes(dec.toPath()), "UTF-8");
        assertTrue(plain, plain.contains(": Net: login ok uid=42"));
        // The error line joins the message and the throwable with a full-width colon, followed by
        // the exception's class and message.
        assertTrue(plain, plain.contains(": Crash: boom：java.lang.IllegalStateException: bad state"));
        // Decoded lines keep the order in which they were logged.
        assertTrue(plain.indexOf("login ok") < plain.indexOf("boom"));
    }

    /** 没有日志可合并时报错，不产生 zip */
    @Test
    public void zipOfEmptyLogDirReportsMergeError() throws Exception {
        // A fresh, empty directory, so there are no log files to merge.
        File dir = Files.createTempDirectory("nolog").toFile();
        LogFiles.getLogZipFilePath(dir.getPath(), "x.zip", new LogFiles.LogFileCallback() {
            @Override
            public void onSuccess(String filePath) {
                result[0] = filePath;
            }

            @Override
            public void onError(String msg) {
                result[1] = msg;
            }
        });
        awaitCallback();
        assertEquals("merge file error!", result[1]);
        // A failed merge leaves no zip file behind.
        assertFalse(new File(dir, "x.zip").exists());
    }

    /**
     * Reads a stream to its end in 1 KiB chunks. Used on the current zip entry, where read returns
     * -1 at the end of that entry.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
