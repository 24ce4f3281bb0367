/*
 * Keeps analytics logs on disk as JSON and plain text, and gives callers merged or zipped copies.
 * One path takes a file holding a JSON object and folds it into a per-package array log under
 * PathConfig.metricDir. That log is reset once MetricPrefs records it as older than three days,
 * and its old entries are streamed through a temporary copy. A second path works on date-named
 * .log files in a folder the caller supplies: writerStringToFile appends text, checkLogFile prunes
 * names other than the last three days, and mergeRecentLogs concatenates those days through
 * mergeFile, optionally zipped by ZipUtil.
 */
package com.ixvivel.analytics.info;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.JSONWriter;
import com.ixvivel.agent.core.PathConfig;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LogFileUtil {

    /**
     * Age limit for the package log in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which
     * fits in the int arithmetic done before the value widens to long.
     */
    private static long Three_days = 3 * 24 * 60 * 60 * 1000;

    /**
     * Folds the JSON object in file into the array log named after the package plus .log in
     * PathConfig.metricDir. The log's creation time is kept in MetricPrefs under that same name,
     * so the three-day check depends on the file and the preference being set together. A null
     * context does nothing, and any exception is only printed.
     */
    public static void saveJsonToFile(Context context, File file) {
        if (context != null) {
            try {
                MetricPrefs share = new MetricPrefs(context);
                String packageName = context.getPackageName();
                String name = packageName + ".log";
                File rootFolder = new File(PathConfig.metricDir);
                File srcFile = new File(rootFolder, name);
                if (rootFolder.exists()) {
                    if (srcFile.exists()) {
                        // A log that exists without a stored time reads as 0, so its delta equals
                        // the current epoch time and it counts as expired.
                        long fileTime = share.getValue(name, 0L);
                        long delta = System.currentTimeMillis() - fileTime;
                        // An expired log is emptied and restarted with the new object alone
                        // (isAppend false) and gets a fresh timestamp; a younger log keeps its
                        // entries and the object is appended.
                        if (delta > Three_days) {
                            srcFile.delete();
                            srcFile.createNewFile();
                            share.setValue(name, System.currentTimeMillis());
                            //merge json file
                            mergeJsonLogs(srcFile, file, false);
                        } else {
                            //merge json file
                            mergeJsonLogs(srcFile, file, true);
                        }
                    } else {
                        // A missing log is created and timestamped first, and the merge then
                        // writes only the new object.
                        srcFile.createNewFile();
                        share.setValue(name, System.currentTimeMillis());
                        //merge json file
                        mergeJsonLogs(srcFile, file, false);
                    }
                } else {
                    // Without the folder the log cannot exist either, so the folder, the file and
                    // the timestamp are all made fresh.
                    rootFolder.mkdirs();
                    srcFile.createNewFile();
                    share.setValue(name, System.currentTimeMillis());
                    //merge json file
                    mergeJsonLogs(srcFile, file, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites srcFile as a JSON array holding the objects already in it (only when isAppend is
     * set) followed by the single object read from file; a log holding [A, B] and a file holding C
     * become [A, B, C]. Both sides go through fastjson's streaming JSONReader and JSONWriter,
     * token by token, rather than parsing the whole log into one object.
     */
    private static void mergeJsonLogs(File srcFile, File file, boolean isAppend) {
        JSONReader srcJsonReader = null;
        JSONReader dstJsonReader = null;
        JSONWriter jsonWriter = null;
        File tempFile = null;
        try {
            // The old contents must be copied out first, because opening a FileWriter on srcFile
            // on the next line truncates it. The copy is null when srcFile does not exist, and
            // that turns off the append branch.
            tempFile = copyToTempFile(srcFile);
            jsonWriter = new JSONWriter(new FileWriter(srcFile));
            jsonWriter.startArray();
            if (isAppend && null != tempFile) {
                srcJsonReader = new JSONReader(new FileReader(tempFile));
                srcJsonReader.startArray();
                while (srcJsonReader.hasNext()) {
                    jsonWriter.startObject();
                    srcJsonReader.startObject();
                    while (srcJsonReader.hasNext()) {
                        String key = srcJsonReader.readString();
                        jsonWriter.writeKey(key);
                        // These three keys hold arrays that are streamed element by element, with
                        // each element read and written whole.
                        if ("eventInfo".equals(key)) {
                            jsonWriter.startArray();
                            srcJsonReader.startArray();
                            while (srcJsonReader.hasNext()) {
                                Object object = srcJsonReader.readObject();
                                jsonWriter.writeObject(object);
                            }
                            srcJsonReader.endArray();
                            jsonWriter.endArray();
                        } else if ("pageInfo".equals(key)) {
                            jsonWriter.startArray();
                            srcJsonReader.startArray();
                            while (srcJsonReader.hasNext()) {
                                Object object = srcJsonReader.readObject();
                                jsonWriter.writeObject(object);
                            }
                            srcJsonReader.endArray();
                            jsonWriter.endArray();
                        } else if ("errorInfo".equals(key)) {
                            jsonWriter.startArray();
                            srcJsonReader.startArray();
                            while (srcJsonReader.hasNext()) {
                                Object object = srcJsonReader.readObject();
                                jsonWriter.writeObject(object);
                            }
                            srcJsonReader.endArray();
                            jsonWriter.endArray();
                        } else {
                            // Any other key's value, scalar or nested, is copied in a single read
                            // and write.
                            Object object = srcJsonReader.readObject();
                            jsonWriter.writeValue(object);
                        }
                    }
                    srcJsonReader.endObject();
                    jsonWriter.endObject();
                }
                srcJsonReader.endArray();
            } else {
                srcJsonReader = null;
            }
            // The incoming file must hold one JSON object at its top level, and it becomes the
            // last element of the array.
            dstJsonReader = new JSONReader(new FileReader(file));
            jsonWriter.startObject();
            dstJsonReader.startObject();
            while (dstJsonReader.hasNext()) {
                String key = dstJsonReader.readString();
                jsonWriter.writeKey(key);
                if ("eventInfo".equals(key)) {
                    jsonWriter.startArray();
                    dstJsonReader.startArray();
                    while (dstJsonReader.hasNext()) {
                        Object object = dstJsonReader.readObject();
                        jsonWriter.writeObject(object);
                    }
                    dstJsonReader.endArray();
                    jsonWriter.endArray();
                } else if ("pageInfo".equals(key)) {
                    jsonWriter.startArray();
                    dstJsonReader.startArray();
                    while (dstJsonReader.hasNext()) {
                        Object object = dstJsonReader.readObject();
                        jsonWriter.writeObject(object);
                    }
                    dstJsonReader.endArray();
                    jsonWriter.endArray();
                } else if ("errorInfo".equals(key)) {
                    jsonWriter.startArray();
                    dstJsonReader.startArray();
                    while (dstJsonReader.hasNext()) {
                        Object object = dstJsonReader.readObject();
                        jsonWriter.writeObject(object);
                    }
                    dstJsonReader.endArray();
                    jsonWriter.endArray();
                } else {
                    Object object = dstJsonReader.readObject();
                    jsonWriter.writeValue(object);
                }
            }
            dstJsonReader.endObject();
            jsonWriter.endObject();
            // Closes the outer array opened before the old entries, so the output is a complete
            // array even when no old entries were copied.
            jsonWriter.endArray();
        } catch (IOException e) {
            // An IOException deletes the half-written log, so the next saveJsonToFile call finds
            // no file and starts a fresh, newly timestamped log.
            srcFile.delete();
            e.printStackTrace();
        } finally {
            try {
                if (null != srcJsonReader) {
                    srcJsonReader.close();
                }
                if (null != dstJsonReader) {
                    dstJsonReader.close();
                }
                if (null != jsonWriter) {
                    jsonWriter.close();
                }
                // The temporary copy is deleted after the streams are closed, whether the merge
                // finished or failed.
                if (null != tempFile) {
                    tempFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one JSON object to a new file in PathConfig.metricDir, named from the current epoch
     * milliseconds plus .log. The output is a single top-level object, the shape that
     * mergeJsonLogs expects of its file argument. The File is returned whether or not the write
     * succeeded; a failure is only printed.
     */
    public static File saveJsonToFile(JSONObject json) {
        File rootFolder = new File(PathConfig.metricDir);
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        String name = System.currentTimeMillis() + ".log";
        File srcFile = new File(rootFolder, name);
        JSONWriter jsonWriter = null;
        try {
            jsonWriter = new JSONWriter(new FileWriter(srcFile));
            jsonWriter.writeValue(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != jsonWriter) {
                    jsonWriter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return srcFile;
    }

    /**
     * Copies srcFile byte for byte into temp.log in PathConfig.metricDir, in 1024-byte chunks,
     * overwriting any earlier copy. It returns null when srcFile does not exist. Because desFile
     * is set before copying starts, a copy that fails partway still returns the partial file.
     */
    private static File copyToTempFile(File srcFile) {
        File rootFolder = new File(PathConfig.metricDir);
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        File desFile = null;
        try {
            if (srcFile.exists()) {
                desFile = new File(rootFolder, "temp.log");
                desFile.createNewFile();
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(desFile);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return desFile;
    }

    /**
     * 返回日志文件路径
     *
     * @param path：文件夹路径
     * @param fileName：文件名称
     * @param callback：回调
     */
    public static void getLogFilePath(String path, String fileName, LogCallback callback) {
        // Merges the last three days' logs into path/fileName and reports that path on success. A
        // folder that had to be created, or the absence of all three day files, reports "merge
        // file error!". Thrown exceptions and OutOfMemoryError report their message, and a null
        // callback is allowed.
        try {
            String logFilePath = path + "/" + fileName;
            boolean success = mergeRecentLogs(path, logFilePath);
            if (success) {
                if (null != callback) {
                    callback.onSuccess(logFilePath);
                }
            } else {
                if (null != callback) {
                    callback.onError("merge file error!");
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            if (null != callback) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * 返回日志文件压缩包(.zip)路径
     *
     * @param path：文件夹路径
     * @param fileName：文件名称
     * @param callback：回调
     */
    public static void getLogZipFilePath(String path, String fileName, LogCallback callback) {
        try {
            // The merged text goes to a fixed temp.log in the same folder, which is then zipped to
            // path/fileName; temp.log stays in place after zipping.
            String logFilePath = path + "/" + "temp.log";
            boolean success = mergeRecentLogs(path, logFilePath);
            if (success) {
                String logZipFilePath = path + "/" + fileName;
                boolean success1 = ZipUtil.syncZip(logFilePath, logZipFilePath);
                if (success1) {
                    if (null != callback) {
                        callback.onSuccess(logZipFilePath);
                    }
                } else {
                    if (null != callback) {
                        callback.onError("zip file error!");
                    }
                }
            } else {
                if (null != callback) {
                    callback.onError("merge file error!");
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            if (null != callback) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * 合并近三天日志文件
     *
     * @param path：文件夹路径
     * @param logFilePath：日志文件路径
     */
    private static boolean mergeRecentLogs(String path, String logFilePath) {
        // Builds the names of today's, yesterday's and the previous day's logs with
        // AgentInfo.getFormatDate, and concatenates whichever of them exist into logFilePath
        // through mergeFile. It returns false without merging when the folder had to be created or
        // when none of the three files exists.
        File dir = new File(path);
        boolean success = false;
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            Calendar calendar = Calendar.getInstance();
            String name0 = AgentInfo.getFormatDate(calendar.getTimeInMillis()) + ".log";
            // Stepping back by DAY_OF_MONTH rolls across month and year boundaries, so a call on
            // the 1st also yields the last two days of the previous month.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            String name1 = AgentInfo.getFormatDate(calendar.getTimeInMillis()) + ".log";
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            String name2 = AgentInfo.getFormatDate(calendar.getTimeInMillis()) + ".log";
            File file0 = new File(path, name0);
            File file1 = new File(path, name1);
            File file2 = new File(path, name2);
            if (file0.exists() || file1.exists() || file2.exists()) {
                List<String> list = new ArrayList<>();
                // Files are added oldest first so the merged output reads in time order; with only
                // yesterday's and today's files, for example, the list is [yesterday, today].
                if (file2.exists()) {
                    list.add(file2.getAbsolutePath());
                }
                if (file1.exists()) {
                    list.add(file1.getAbsolutePath());
                }
                if (file0.exists()) {
                    list.add(file0.getAbsolutePath());
                }
                success = mergeFile(logFilePath, list);
            }
        }
        return success;
    }

    /**
     * Deletes every entry in path whose name is not one of the three recent day names, built the
     * same way as in mergeRecentLogs. Older day logs and any other file there, such as a merged
     * temp.log, are removed. A missing folder is left alone, and any exception or OutOfMemoryError
     * is dropped silently.
     */
    public static void checkLogFile(String path) {
        try {
            File dir = new File(path);
            if (dir.exists()) {
                Calendar calendar = Calendar.getInstance();
                String name0 = AgentInfo.getFormatDate(calendar.getTimeInMillis()) + ".log";
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String name1 = AgentInfo.getFormatDate(calendar.getTimeInMillis()) + ".log";
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String name2 = AgentInfo.getFormatDate(calendar.getTimeInMillis()) + ".log";
                File[] files = dir.listFiles();
                for (File file : files) {
                    String fileName = file.getName();
                    boolean check0 = name0.equals(fileName);
                    boolean check1 = name1.equals(fileName);
                    boolean check2 = name2.equals(fileName);
                    if (!(check0 || check1 || check2)) {
                        file.delete();
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    /**
     * 缓存json日志信息到指定文件
     */
    public static synchronized boolean writerStringToFile(String content, String logFilePath) {
        // Appends content to logFilePath, creating the file if it is absent, and returns true only
        // once the text is written and closed. Empty or null content or path writes nothing and
        // returns false. Like mergeFile it is synchronized on the class, so an append through this
        // method cannot interleave with a merge through that one.
        boolean success = false;
        try {
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(logFilePath)) {
                BufferedWriter bfw = new BufferedWriter(new FileWriter(logFilePath, true));
                bfw.write(content);
                bfw.flush();
                bfw.close();
                success = true;
            }
        } catch (Exception | OutOfMemoryError e) {
            success = false;
        }
        return success;
    }

    /**
     * 合并日志文件到指定路径
     *
     * @return boolean
     */
    public static synchronized boolean mergeFile(String mergeFilePath, List<String> files) {
        // Concatenates the listed files in list order into mergeFilePath, creating the parent
        // folder when needed and replacing any earlier file. Empty paths and missing files are
        // skipped, so an empty list yields an empty file and true. Any exception or
        // OutOfMemoryError returns false.
        Closeable inputChannel = null;
        Closeable outputChannel = null;
        try {
            //创建合并的文件夹
            File mergeFile = new File(mergeFilePath);
            File mergeFolder = mergeFile.getParentFile();
            if (!mergeFolder.exists()) {
                mergeFolder.mkdirs();
            }
            //创建合并文件
            if (mergeFile.exists()) {
                mergeFile.delete();
                mergeFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(mergeFile);
            outputChannel = out;
            //合并文件
            for (String filePath : files) {
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    FileInputStream in = new FileInputStream(file);
                    inputChannel = in;
                    // Each file is transferred by channel from offset 0 for its current length;
                    // the output channel's position advances after each transfer, so the files
                    // land one after another.
                    in.getChannel().transferTo(0, file.length(), out.getChannel());
                }
            }
            return true;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } finally {
            close(inputChannel);
            close(outputChannel);
        }
    }

    /**
     * Closes the stream if it is non-null and prints any IOException instead of throwing it, so
     * callers can close several streams in a row.
     */
    public static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the outcome of getLogFilePath and getLogZipFilePath: onSuccess with the path of the
     * produced file, or onError with a fixed message or an exception's message.
     */
    public interface LogCallback {
        void onSuccess(String logFilePath);

        void onError(String err);
    }

}
