/*
 * Zips one file or folder into a new archive, the step getLogZipFilePath runs after merging logs.
 * syncZip calls zipFile on the caller's thread. zipFile replaces any existing archive, layers a
 * ZipOutputStream over a CRC32-checked file stream, and has addToZip walk the source recursively.
 */
package com.ixvivel.analytics.info;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    public static boolean syncZip(String srcFilePath, String zipFilePath) {
        boolean success = zipFile(srcFilePath, zipFilePath);
        return success;
    }

    /**
     * Returns false without writing any entries when the source is missing. Any exception or
     * OutOfMemoryError is printed and also gives false.
     */
    private static boolean zipFile(String srcFilepath, String zipFilepath) {
        boolean success = false;
        FileOutputStream os = null;
        CheckedOutputStream cos = null;
        ZipOutputStream zos = null;
        try {
            File file = new File(srcFilepath);
            File descFolder = new File(zipFilepath);
            if (descFolder.exists()) {
                descFolder.delete();
                descFolder.createNewFile();
            }
            //判断源文件是否存在
            if (file.exists()) {
                // 文件输出流
                os = new FileOutputStream(descFolder);
                // 输出校验
                cos = new CheckedOutputStream(os, new CRC32());
                // 压缩包输出流
                zos = new ZipOutputStream(cos);
                // 将该压缩文件下文件打包(可能为文件夹或者文件)
                addToZip(zos, file, file.getName());
                zos.flush();
                success = true;
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                // The streams close outermost first; closing the ZipOutputStream finishes the
                // archive by writing its central directory.
                if (null != zos) zos.close();
                if (null != cos) cos.close();
                if (null != os) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 向压缩包添加文件流
     */
    private static void addToZip(ZipOutputStream zos, File file, String path) throws IOException {
        // A folder becomes an entry whose name ends in File.separator, followed by entries for its
        // children named from the path so far; with / as separator, folder logs holding a.log
        // yields logs/ and then logs/a.log. A plain file becomes one entry named path, copied in
        // 1024-byte chunks.
        if (file.isDirectory()) {
            String[] fileLists = file.list();
            String path2 = path + File.separator;
            // 创建ZIP实体，名称为文件夹名称
            zos.putNextEntry(new ZipEntry(path2));
            zos.closeEntry();
            // 递归文件夹下的子文件夹和文件流
            for (String fileList : fileLists) {
                addToZip(zos, new File(file, fileList), path2 + fileList);
            }
        } else {
            ZipEntry entry = new ZipEntry(path);
            // fis - 接收源文件
            FileInputStream fis = new FileInputStream(file);
            // 把压缩实体放入压缩包
            zos.putNextEntry(entry);
            // I/O操作
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
                zos.flush();
            }
            zos.flush();
            fis.close();
            // 关闭压缩实体
            zos.closeEntry();
        }
    }
}
