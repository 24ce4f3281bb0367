/*
 * Extracts every entry of a downloaded zip into the directory that holds the zip and reports
 * progress per entry to an UnzipListener. decompress walks the entries in archive order and checks
 * each target path. It creates directories or copies file bytes through one shared 8 KB buffer,
 * then signals success. Any exception ends the run with false and a log line tagged with taskId
 * and resourceId, which are used only for that log.
 */
package com.ts.zlzs.download.util;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.download.listener.UnzipListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p>功能描述：把下载完成的数据包解压到它所在的目录, 逐个条目报告进度<p>
 */
public class Unzipper {
    private UnzipListener listener;
    private File zipFile;
    private int taskId;
    private int resourceId;

    public Unzipper(UnzipListener listener, File zipFile, int taskId, int resourceId) {
        this.listener = listener;
        this.zipFile = zipFile;
        this.taskId = taskId;
        this.resourceId = resourceId;
    }

    /**
     * 解压
     * @return 是否全部解压成功
     */
    public boolean decompress() {
        File dir = zipFile.getParentFile();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            // zip.size() counts directory entries too, so progress runs over all entries, e.g. 3
            // folders and 7 files report 1/10 up to 10/10.
            int total = zip.size();
            int current = 0;
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // Canonical paths resolve '..' and links; an entry such as ../a.txt lands outside
                // dir, so the whole extraction throws and returns false, and entries already
                // written stay on disk.
                String dirPath = dir.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Creates any missing parent folders, because a file entry can come before its
                    // folder entry or have none.
                    target.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                }
                current++;
                if (listener != null) {
                    listener.onDecompress(current, total);
                }
            }
            if (listener != null) {
                listener.onDecompressSuccess();
            }
            return true;
        } catch (Exception e) {
            Logger.e("unzip", "task " + taskId + " resource " + resourceId + ": " + e);
            return false;
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
