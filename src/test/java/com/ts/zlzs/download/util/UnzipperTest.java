/*
 * Writes a small zip into DataFiles/shujubao under the app's files directory, holding one folder
 * entry and one file entry. Unzipper then extracts it, and the test checks the progress callbacks
 * and the extracted bytes. A second file holds HTML text under a zip name; for it, decompress must
 * return false and make no callbacks. One listener records both runs, and its list is cleared
 * between them.
 */
package com.ts.zlzs.download.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvishew.xlog.LogLevel;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.download.listener.UnzipListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzipperTest {

    /** a downloaded data pack unzips beside the zip, reporting each entry; a broken zip reports failure */
    @Test
    public void packUnzipsIntoItsFolderAndBrokenZipFails() throws Exception {
        Logger.init(LogLevel.ALL, "ZLZS", "zlzs", false, "zlzs");
        File shujubao = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DataFiles/shujubao");
        shujubao.mkdirs();
        File zip = new File(shujubao, "zlzs_application_3.zip");
        // These bytes are compared byte for byte with the extracted file afterwards.
        byte[] db = "SQLite format 3\0 peiwu".getBytes("UTF-8");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The folder entry and the file entry make two entries, which is why progress reads
            // 1/2 and then 2/2.
            out.putNextEntry(new ZipEntry("zlzs_application_3/"));
            out.putNextEntry(new ZipEntry("zlzs_application_3/zlzs_application_3.db"));
            out.write(db);
        }
        final List<String> events = new ArrayList<>();
        UnzipListener listener = new UnzipListener() {
            public void onDecompress(int cur, int len) { events.add(cur + "/" + len); }
            public void onDecompressSuccess() { events.add("done"); }
        };

        // decompress returns true and writes the entries next to the zip, under the paths the
        // entries name.
        assertTrue(new Unzipper(listener, zip, 1, 3).decompress());
        assertEquals("[1/2, 2/2, done]", events.toString());
        assertArrayEquals(db, Files.readAllBytes(new File(shujubao, "zlzs_application_3/zlzs_application_3.db").toPath()));

        File broken = new File(shujubao, "zlzs_application_4.zip");
        Files.write(broken.toPath(), "<html>404</html>".getBytes("UTF-8"));
        events.clear();
        // For content that is not a zip, decompress returns false before any progress or success
        // callback, so the event list stays empty.
        assertFalse(new Unzipper(listener, broken, 2, 4).decompress());
        assertEquals("[]", events.toString());
    }
}
