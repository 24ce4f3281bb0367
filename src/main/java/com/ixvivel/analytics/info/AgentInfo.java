/*
 * Gathers device, app and session data for an analytics agent and stores it through the base,
 * event, page and error DAOs. getInfos later merges those tables into one timestamped JSON log
 * file under PathConfig.metricDir and deletes the export files it read. Session id, last session
 * time, a rolling count id, the user id and per-page start times are kept in MetricPrefs.
 * generateSession or saveSessionTime must therefore run before isNewSession and getSessionTime
 * return anything but their defaults. A random per-install id is kept in two files, one
 * app-private and one external, and each copy is used to restore the other. A JavaScript snippet
 * can also be injected into a WebView so that page clicks are reported through a JKYBridge object.
 */
package com.ixvivel.analytics.info;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.JSONWriter;
import com.ixvivel.agent.core.PathConfig;
import com.ixvivel.storage.BaseInfoDao;
import com.ixvivel.storage.ErrorInfoDao;
import com.ixvivel.storage.EventInfoDao;
import com.ixvivel.storage.PageInfoDao;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Every member is static and the class has no fields, so all shared state is read from and written
 * to MetricPrefs, the DAOs or plain files on each call.
 */
@Instrumented
public class AgentInfo {

    // 保存基本信息到数据库
    public static void saveBaseInfoToDB(Context context) {
        // OutOfMemoryError is caught along with exceptions so that a failed snapshot never reaches
        // the host app. getBaseInfo returns null only if the JSONObject could not be created, so a
        // partly filled object can still be inserted.
        try {
            JSONObject obj = getBaseInfo(context);
            if (obj != null) {
                BaseInfoDao.getInstance(context).insert(obj.toString());
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }
    }

    /**
     * Writes dataString to a file named by getFormatDate in the device's local time zone. All
     * calls on the same calendar day therefore target the same yyyy-MM-dd.log name, and any
     * failure is silently dropped.
     */
    public static void saveUserActionData(String dataDir, String dataString) {
        try {
            File file = new File(dataDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName = dataDir + "/" + getFormatDate(System.currentTimeMillis()) + ".log";
            LogFileUtil.writerStringToFile(dataString, fileName);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    // 拼接基本信息的展示文本
    public static String getBaseInfoString(Context context) {
        // The builder is returned even when a getter throws, so the text can end partway through
        // the frame.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n");

            sb.append("║  访问ID（SessionId）：");
            // getSessionId can generate and persist a new session as a side effect when none is
            // stored.
            sb.append(getSessionId(context));
            sb.append("\n");

            sb.append("║  用户ID（UserId）：");
            sb.append(getUserIdentifier(context));
            sb.append("\n");

            sb.append("║  App名称（AppKey）：");
            sb.append(AppInfo.getAppKey(context));
            sb.append("\n");

            sb.append("║  App版本（version）：");
            sb.append(AppInfo.getAppVersion(context));
            sb.append("\n");
            sb.append("║  时间：");
            sb.append(getFormatTime(System.currentTimeMillis()));
            sb.append("\n");

            sb.append("║  屏幕分辨率(resolution)：");
            sb.append(DeviceInfo.getResolution(context));
            sb.append("\n");
            sb.append("║  操作系统(os_version)：Android ");
            sb.append(DeviceInfo.getOsVersion());
            sb.append("\n");
            sb.append("║  品牌(devicename)：");
            sb.append(DeviceInfo.getDeviceName());
            sb.append("\n");
            sb.append("║  网络类型(network)：");
            sb.append(DeviceInfo.getNetworkTypeWIFI2G3G(context));
            sb.append("\n");
            sb.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n");
        } catch (Exception e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 获取App的基本信息。
     *
     * @param context
     * @return JSONObject
     */
    public static JSONObject getBaseInfo(Context context) {
        // An exception while filling keeps the keys put so far, so callers can receive a partial
        // object rather than null.
        JSONObject baseObj = null;
        try {
            baseObj = new JSONObject();
            // This is the rolling counter from MetricPrefs; it is 1 until saveCountId has run
            // once, and 0 only for a null context.
            baseObj.put("id", getCountId(context));
            baseObj.put("appkey", AppInfo.getAppKey(context));
            baseObj.put("deviceid", DeviceInfo.getDeviceId(context));
            baseObj.put("os_version", DeviceInfo.getOsVersion());
            baseObj.put("platform", "Android");
            baseObj.put("language", DeviceInfo.getLanguage());
            baseObj.put("resolution", DeviceInfo.getResolution(context));
            baseObj.put("isEmulator", DeviceInfo.isEmulatory(context));
            baseObj.put("imsi", DeviceInfo.getIMSI(context));
            baseObj.put("mccmnc", DeviceInfo.getMCCMNC(context));
            baseObj.put("network", DeviceInfo.getNetworkTypeWIFI2G3G(context));
            // This is the stored session start time, not the current time, unless no session has
            // been saved yet.
            baseObj.put("time", getSessionTime(context));
            baseObj.put("version", AppInfo.getAppVersion(context));
            baseObj.put("devicename", DeviceInfo.getDeviceName());
            baseObj.put("wifimac", DeviceInfo.getWifiMac(context));
            baseObj.put("imei", DeviceInfo.getDeviceIMEI(context));
            baseObj.put("latitude", DeviceInfo.getLatitude(context));
            baseObj.put("longitude", DeviceInfo.getLongitude(context));
            baseObj.put("userid", getUserIdentifier(context));
            baseObj.put("session_id", getSessionId(context));
        } catch (Exception | OutOfMemoryError e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }

        return baseObj;
    }

    /**
     * There is no null guard or try here, so callers must pass a non-null object; any DAO failure
     * propagates to the caller.
     */
    public static void saveEventInfoToDB(Context context, JSONObject eventInfoObj) {
        EventInfoDao.getInstance(context).insert(eventInfoObj.toString());
    }

    public static void savePageInfoToDB(Context context, JSONObject pageInfoObj) {
        PageInfoDao.getInstance(context).insert(pageInfoObj.toString());
    }

    // 保存数据到数据库
    public static void saveErrorInfoToDB(Context context, JSONObject errorInfoObj) {
        ErrorInfoDao.getInstance(context).insert(errorInfoObj.toString());
    }

    /**
     * The check is made against the host app's own package name.
     */
    public static boolean checkPermissions(Context context, String permission) {
        boolean checkPermissions = false;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            checkPermissions = true;
        }
        return checkPermissions;
    }

    /**
     * Returns false when INTERNET is not granted, when the service is missing or when there is no
     * active network. isAvailable, not isConnected, decides the result.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (checkPermissions(context, android.Manifest.permission.INTERNET)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                return ((activeNetInfo != null) && activeNetInfo.isAvailable());
            }
        }
        return false;
    }

    /**
     * 按30秒的session时间判断是否为新的session。
     *
     * @param context
     * @return 是否为新的session
     */
    public static boolean isNewSession(Context context) {
        // Defaults to true, so a null context or a prefs failure counts as a new session. The
        // check only reads session_save_time and never refreshes it, so callers must call
        // saveSessionTime or generateSession to extend the session.
        boolean isNewSession = true;
        try {
            if (context != null) {
                MetricPrefs metricPrefs = new MetricPrefs(context);
                long current_millis = System.currentTimeMillis();
                long save_millis = metricPrefs.getValue("session_save_time", 0);
                long diff = current_millis - save_millis;
                // If the session was saved at t, now = t+30000 gives diff 30000, which is the same
                // session, while t+30001 starts a new one. A missing value reads as 0, so the diff
                // is huge and a new session starts.
                if (diff > 30 * 1000) { // 上一次记录的时间与当前时间差大于session时间
                    isNewSession = true;
                } else {
                    isNewSession = false;
                }
            }
        } catch (Exception e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }

        return isNewSession;
    }

    /**
     * Returns the MD5 digest as lowercase hex: 16 bytes give 32 characters. A null input or any
     * failure is caught and yields "". getBytes uses the platform default charset.
     */
    public static String md5Appkey(String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            byte[] bt = md5.digest();
            StringBuffer stringBuffer = new StringBuffer();
            int n = 0;
            for (int i = 0; i < bt.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 becomes
                // 255, which is "ff".
                n = bt[i] & 0xff;
                // Values below 0x10 get a leading zero so every byte is exactly two characters,
                // for example 10 becomes "0a".
                if (n < 0x10)
                    stringBuffer.append("0");
                stringBuffer.append(Integer.toHexString(n));
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }

        return "";
    }

    // Session格式: md5(appkey + 当前时间)
    public static String generateSession(Context context) throws ParseException {
        // "unknown" is returned only for a null context; otherwise the new id is always stored.
        String sessionId = "unknown";

        if (context != null) {
            String tempAppKey = AppInfo.getAppKey(context);
            if (TextUtils.isEmpty(tempAppKey)) {
                // With no app key, the id hashes only the current time string.
                sessionId = md5Appkey(DeviceInfo.getTimeMillis());
            } else {
                sessionId = md5Appkey(tempAppKey + DeviceInfo.getTimeMillis());
            }

            // 保存sessionID
            MetricPrefs mp = new MetricPrefs(context);
            // The id is stored before the session time is stamped, so for the next 30 seconds
            // isNewSession reports false and getSessionId returns this id.
            mp.setValue("session_id", sessionId);

            saveSessionTime(context);
        }

        return sessionId;
    }

    /**
     * 获取保存的sessionID，没有则生成新的session。
     *
     * @param context
     * @return sessionID
     */
    public static String getSessionId(Context context) {
        // A null context gives "unknown". Otherwise the stored id is returned, or a freshly
        // generated one when the stored id is empty or could not be read. If generation throws
        // ParseException, the result is "".
        String sessionId = "unknown";
        if (context != null) {
            sessionId = "";
            try {
                MetricPrefs mp = new MetricPrefs(context);
                sessionId = mp.getValue("session_id", "");
            } catch (Exception e) {
                Log.e("JKYAgent", "--------try catch print--------");
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(sessionId)) {
                try {
                    sessionId = generateSession(context);
                } catch (ParseException e) {
                    Log.e("JKYAgent", "--------try catch print--------");
                    e.printStackTrace();
                }
            }
        }

        return sessionId;
    }

    /**
     * Falls back to the current time when no session time is stored, and returns the millis as a
     * decimal string.
     */
    public static String getSessionTime(Context context) {
        String sessionTime;
        if (context == null) {
            sessionTime = DeviceInfo.getTimeMillis();
        } else {
            MetricPrefs mp = new MetricPrefs(context);
            long sessionTimeData = mp.getValue("session_save_time", System.currentTimeMillis());
            sessionTime = String.valueOf(sessionTimeData);
        }

        return sessionTime;
    }

    /**
     * Returns 0 for a null context and 1 when nothing is stored yet.
     */
    public static int getCountId(Context context) {
        int countId = 0;
        if (context == null) {
            countId = 0;
        } else {
            MetricPrefs mp = new MetricPrefs(context);
            countId = mp.getValue("count_id", 1);
        }

        return countId;
    }

    /**
     * Read-increment-write, so the first call stores 2. The value returns to 1 once the increment
     * reaches Integer.MAX_VALUE.
     */
    public static void saveCountId(Context context) {
        if (context != null) {
            MetricPrefs mp = new MetricPrefs(context);
            int countId = mp.getValue("count_id", 1);
            countId = countId + 1;
            if (countId >= Integer.MAX_VALUE) {
                countId = 1; // 从头开始
            }
            mp.setValue("count_id", countId);
        }
    }

    public static void saveSessionTime(Context context) {
        if (context != null) {
            MetricPrefs mp = new MetricPrefs(context);
            mp.setValue("session_save_time", System.currentTimeMillis());
        }
    }

    /**
     * pageName is used directly as the prefs key, so a page must not be named session_id,
     * session_save_time, count_id or user_id.
     */
    public static void savePageStartTime(Context context, String pageName) {
        if (context != null) {
            MetricPrefs mp = new MetricPrefs(context);
            mp.setValue(pageName, System.currentTimeMillis());
        }
    }

    /**
     * Each value can be read only once, because the key is removed after reading. A second call
     * without a new savePageStartTime returns the current time, so a duration computed from it is
     * close to zero.
     */
    public static long getPageStartTime(Context context, String pageName) {
        if (context == null) {
            return System.currentTimeMillis();
        } else {
            MetricPrefs mp = new MetricPrefs(context);
            long startTime = mp.getValue(pageName, System.currentTimeMillis());
            mp.removeKey(pageName);

            return startTime;
        }
    }

    /**
     * A new SimpleDateFormat is made on each call because instances are not thread-safe. Output
     * follows the default locale and time zone.
     */
    public static String getFormatDate(long time) {
        String dateString = "";
        try {
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateString = format.format(date);
        } catch (Exception e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }

        return dateString;

    }

    /**
     * Adds month, day and milliseconds but no year; used only for the display text.
     */
    public static String getFormatTime(long time) {
        String dateString = "";
        try {
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
            dateString = format.format(date);
        } catch (Exception e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }
        return dateString;
    }

    // 读取本地保存的标识，没有则生成，并同步保存到外部存储和应用私有目录
    public static synchronized String getSALT(Context context) {
        // The method is synchronized on the class so that two callers cannot both find no file and
        // each create a different id. When external storage is mounted, the external copy takes
        // priority and is written over the private copy.
        String salt = "unknown";
        if (context != null) {
            // Both file names come from the package name without dots, for example com.example.app
            // becomes comexampleapp.
            String dataDirectoryName = context.getPackageName().replace(".", "");

            // SD卡目录
            String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            int sdkVersion = Build.VERSION.SDK_INT;
            // By default the external copy is a hidden dot file in the external storage root. On
            // API 19 and above it moves to the app's external files dir when that dir is
            // available.
            File sdCardFile = new File(sdCardDir + File.separator, "." + dataDirectoryName);
            // sdcard文件丢失后取旧文件的id
            File oldFile = new File(context.getFilesDir(), dataDirectoryName);
            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    String dirPath = externalFilesDir.getAbsolutePath();
                    sdCardFile = new File(dirPath, dataDirectoryName);
                }
            }

            // Without mounted external storage, only the private copy is read or created.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!sdCardFile.exists()) {
                    // The external copy is missing, so the private id is taken, or created, and
                    // then copied out.
                    salt = loadOrCreateValue(oldFile, dataDirectoryName);
                    try {
                        writeFileText(sdCardFile, salt);
                    } catch (Exception e) {
                        Log.e("JKYAgent", "--------try catch print--------");
                        e.printStackTrace();
                    }
                } else {
                    // This is null only on IOException. An empty file yields "" and that value is
                    // kept as the id.
                    salt = readStoredValue(sdCardFile);
                    if (salt == null) {
                        salt = loadOrCreateValue(oldFile, dataDirectoryName);
                    }
                    try {
                        writeFileText(oldFile, salt);
                    } catch (IOException e) {
                        Log.e("JKYAgent", "--------try catch print--------");
                        e.printStackTrace();
                    }
                }
            } else {
                salt = loadOrCreateValue(oldFile, dataDirectoryName);
            }
        }

        return salt;
    }

    /**
     * Returns "" when no user_id is stored or the prefs read fails; nothing in this class writes
     * user_id.
     */
    public static String getUserIdentifier(Context context) {
        String userId = "";
        try {
            if (context != null) {
                MetricPrefs mp = new MetricPrefs(context);
                userId = mp.getValue("user_id", "");
            }
        } catch (Exception e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }

        return userId;
    }

    /**
     * Turns an IOException into null so that getSALT can tell an unreadable file from one that was
     * read.
     */
    private static String readStoredValue(File file) {
        String cachedValue = null;

        try {
            cachedValue = readFileText(file);
        } catch (IOException e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }

        return cachedValue;
    }

    /**
     * Creates and writes a new id when the file does not exist. If that write fails, the generated
     * id is still returned even though it was not saved. A failed read returns "".
     */
    private static String loadOrCreateValue(File file, String dataDirectoryName) {
        String value = "";
        try {
            if (!file.exists()) {
                value = generateRandomId();
                writeFileText(file, value);
            } else {
                value = readFileText(file);
            }

        } catch (IOException e) {
            Log.e("JKYAgent", "--------try catch print--------");
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns a random UUID with its dashes removed, which is 32 hex characters.
     */
    private static String generateRandomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Reads the whole file into one array sized by its length, then decodes it with the platform
     * default charset.
     */
    private static String readFileText(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] buffer = new byte[(int) raf.length()];
        raf.readFully(buffer);
        raf.close();
        return new String(buffer);
    }

    /**
     * createNewFile does nothing if the file exists. FileOutputStream then truncates it, so the
     * file holds exactly this value.
     */
    private static void writeFileText(File file, String value) throws IOException {
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(value.getBytes());
        fos.close();
    }

    /**
     * 获取当前进程的名字，一般就是当前app的包名。
     *
     * @param context
     * @return app name当前app的包名
     */
    public static String getProcessName(Context context) {
        // Returns "" for a null context, but null when no running process matches this pid.
        if (context == null) {
            return "";
        } else {
            ActivityManager mActivityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> runningAppList = mActivityManager.getRunningAppProcesses();

            if (runningAppList != null) {
                for (RunningAppProcessInfo processInfo : runningAppList) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        if (processInfo.processName != null) {
                            return processInfo.processName;
                        }
                    }
                }
            }

            return null;
        }
    }


    /**
     * 把数据库中的数据合并写入Log文件
     *
     * @param isCheckSize 为true时不论数据条数都生成文件，否则任一类数据达到50条才生成
     */
    public static File getInfos(Context context, boolean isCheckSize) {
        // Only the last opened reader and the writer are tracked for closing in finally.
        JSONWriter jsonWriter = null;
        JSONReader jsonReader = null;

        File file = null;
        if (context != null) {

            File fp = new File(PathConfig.metricDir);
            if (!fp.exists()) {
                fp.mkdirs();
            }
            try {
                int eventCount = EventInfoDao.getInstance(context).count();
                int pageCount = PageInfoDao.getInstance(context).count();
                int errorCount = ErrorInfoDao.getInstance(context).count();
                // With nothing pending, the base table is reset to one fresh snapshot and null is
                // returned, whatever the value of isCheckSize.
                if (eventCount == 0 && pageCount == 0 && errorCount == 0) {
                    BaseInfoDao.getInstance(context).deleteAll();

                    saveBaseInfoToDB(context); // 重新保存base数据
                    return file;
                }

                // For example, counts of 0, 12 and 3 with isCheckSize false write nothing and
                // return null, while isCheckSize true writes the file.
                if (isCheckSize || eventCount >= 50 || pageCount >= 50 || errorCount >= 50) {
                    // Each DAO exports its rows to a file that can be null; a null file is treated
                    // as empty below.
                    File baseInfoFile = BaseInfoDao.getInstance(context).select();
                    File eventInfoFile = EventInfoDao.getInstance(context).selectAll();
                    File pageInfoFile = PageInfoDao.getInstance(context).selectAll();
                    File errorInfoFile = ErrorInfoDao.getInstance(context).selectAll();

                    // 保存全部数据
                    file = new File(fp, System.currentTimeMillis() + ".log");
                    jsonWriter = new JSONWriter(new FileWriter(file));

                    jsonWriter.startObject();

                    // The base record's keys are copied to the top level, so the output looks like
                    // {id:..., appkey:..., eventInfo:[...], pageInfo:[...], errorInfo:[...]}.
                    if (baseInfoFile != null) {
                        // base
                        jsonReader = new JSONReader(new FileReader(baseInfoFile));
                        jsonReader.startObject();
                        // The record is streamed key by key, so the export is never parsed as one
                        // object.
                        while (jsonReader.hasNext()) {
                            jsonWriter.writeKey(jsonReader.readString());
                            jsonWriter.writeValue(jsonReader.readObject());
                        }
                        jsonReader.endObject();

                        // The export file is deleted once it has been copied into the merged log.
                        baseInfoFile.delete();
                    }

                    // event
                    jsonWriter.writeKey("eventInfo");
                    jsonWriter.startArray();
                    if (eventInfoFile != null) {
                        jsonReader = new JSONReader(new FileReader(eventInfoFile));
                        jsonReader.startArray();
                        // Each array element is read and written as one object, so only one record
                        // at a time is held in memory.
                        while (jsonReader.hasNext()) {
                            jsonWriter.writeObject(jsonReader.readObject());
                        }
                        jsonReader.endArray();

                        eventInfoFile.delete();
                    }
                    jsonWriter.endArray();

                    // page
                    jsonWriter.writeKey("pageInfo");
                    jsonWriter.startArray();
                    if (pageInfoFile != null) {
                        jsonReader = new JSONReader(new FileReader(pageInfoFile));
                        jsonReader.startArray();
                        while (jsonReader.hasNext()) {
                            jsonWriter.writeObject(jsonReader.readObject());
                        }
                        jsonReader.endArray();

                        pageInfoFile.delete();
                    }
                    jsonWriter.endArray();

                    // error
                    jsonWriter.writeKey("errorInfo");
                    jsonWriter.startArray();
                    if (errorInfoFile != null) {
                        jsonReader = new JSONReader(new FileReader(errorInfoFile));
                        jsonReader.startArray();
                        while (jsonReader.hasNext()) {
                            jsonWriter.writeObject(jsonReader.readObject());
                        }
                        jsonReader.endArray();

                        errorInfoFile.delete();
                    }
                    jsonWriter.endArray();

                    // This closes the top-level object; the writer is flushed by close in finally.
                    jsonWriter.endObject();
                }
            } catch (Exception | OutOfMemoryError e) {
                Log.e("JKYAgent", "--------try catch print--------");
                e.printStackTrace();
            } finally {
                try {
                    if (jsonWriter != null) {
                        jsonWriter.close();
                    }
                    if (jsonReader != null) {
                        jsonReader.close();
                    }
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    /**
     * The javascript: prefix makes loadUrl run the snippet in the current page. A WebView is
     * routed through WebviewInstrumentation.loadUrl.
     */
    public static void webViewLoadLocalJs(WebView view) {
        String jsString = "javascript:" + getJsString();
        if (!(view instanceof WebView)) {
            view.loadUrl(jsString);
        } else {
            WebviewInstrumentation.loadUrl(view, jsString);
        }
    }

    // 获取注入js内容
    public static String getJsString() {
        // Builds a self-invoking function that uses jQuery's $ to append a script element to body,
        // so the page must load jQuery. The inner script is built inside a double-quoted JS
        // string, so it may use single quotes only.
        StringBuilder source = new StringBuilder();
        source.append("(function() {");
        source.append(" var scriptTag = \"<script>\";");
        source.append(" scriptTag += \"");
        // Each click on body reads the clicked element's tag, the page title, the element's text
        // and its id.
        source.append("document.body.addEventListener('click', function(e) {");
        source.append("var type = e.srcElement.tagName;");
        source.append("var page = document.title;");
        source.append("var label = e.srcElement.text;");
        source.append("var event_id = e.srcElement.id;");

        // For I, A and BUTTON elements the label falls back to trimmed textContent, and for INPUT
        // to the field's value.
        source.append("if ('I' === type || 'A' === type || 'BUTTON' === type) {");
        source.append("if (!label) {");
        source.append("label = e.srcElement.textContent.trim();");
        source.append("}");
        source.append("} else if (type === 'INPUT') {");
        source.append("if (!label) {");
        source.append("label = e.srcElement.value;");
        source.append("}");
        source.append("}");

        // Missing fields are replaced with empty strings so that the JSON always carries all four
        // keys.
        source.append("if (!page) {");
        source.append("page = '';");
        source.append("}");
        source.append("if (!type) {");
        source.append("type = '';");
        source.append("}");
        source.append("if (!label) {");
        source.append("label = '';");
        source.append("}");
        source.append("if (!event_id) {");
        source.append("event_id = '';");
        source.append("}");

        source.append("var mergeObj = {");
        source.append("page: page,");
        source.append("type: type,");
        source.append("label: label,");
        source.append("event_id: event_id");
        source.append("};");

        // The page must expose a JKYBridge object, for example one added with
        // addJavascriptInterface, whose onSaveEvent receives the JSON text.
        source.append("JKYBridge.onSaveEvent(JSON.stringify(mergeObj))");
        source.append("});");
        source.append("\";");
        source.append(" scriptTag += \"</script>\";");
        source.append("$(\"body\").append(scriptTag);");
        source.append("})();");

        return source.toString();
    }
}
