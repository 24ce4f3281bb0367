/*
 * Routes application log calls to the XLog library and, when file logging is on, also hands each
 * message to LogFiles.saveLog under a per-module directory. init must run first, because it sets
 * the tag, the formatters, the main-thread Handler and the log directory that every other method
 * reads. Log-file lookup, zipping and upload deliver their callbacks through that Handler, so
 * callers receive results on the main thread. Uploads send a multipart form to a given URL with
 * OkHttp.
 */
package com.ixvivel.libs.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Logger {
    private static boolean fileLogEnabled;
    private static JsonFormatter jsonFormatter;
    private static ObjectFormatter objectFormatter;
    private static Handler mainHandler;
    private static String tag, logName;
    /**
     * Base path under external storage. init appends "common" or the module name, so init should
     * be called once; a second call appends again.
     */
    private static String logDir = Environment.getExternalStorageDirectory().getPath() + "/jky/logcat/";

    public static void init(int logLevel, String tag, String moduleName, boolean fileLogEnabled, String logName) {
	mainHandler = new Handler(Looper.getMainLooper());
	Logger.tag = tag;
	Logger.fileLogEnabled = fileLogEnabled;
	jsonFormatter = new JsonFormatter();
	objectFormatter = new ObjectFormatter();
	Logger.logName = logName;
	// The same formatter objects are kept in static fields so json and object can format the file
	// copy the same way as the console output.
	LogConfiguration formatStrategy = new LogConfiguration.Builder().logLevel(logLevel).tag(tag).st(2).b().jsonFormatter(jsonFormatter).addObjectFormatter(Object.class, objectFormatter).build();
	// With no module name only the default printers are used. With one, logs also go to a
	// FilePrinter whose file name is the module name, and logDir ends in that name.
	if (TextUtils.isEmpty(moduleName)) {
	    XLog.init(formatStrategy);
	    logDir += "common";
	} else {
	    logDir += moduleName;
	    // ZLog
	    FilePrinter diskFormatStrategy = new FilePrinter.Builder(Environment.getExternalStorageDirectory().getPath() + "/jky/ZLog/").fileNameGenerator(new ChangelessFileNameGenerator(moduleName)).build();
	    XLog.init(formatStrategy, new Printer[] { new AndroidPrinter(), diskFormatStrategy });
	}
	// checkLogFile runs after logDir is complete, so it sees the full directory.
	LogFiles.checkLogFile(logDir);

    }

    /** ************************ v ***************************/
    public static void v(String tag, String msg) {
	XLog.tag(tag).v(msg);
	// The file copy is written only when file logging was enabled at init; the one-argument
	// variants use the tag from init for the file copy.
	if (fileLogEnabled) {
	    LogFiles.saveLog(logName, logDir, tag, msg, null);
	}
    }

    public static void v(String msg) {
	XLog.v(msg);
	if (fileLogEnabled) {
	    LogFiles.saveLog(logName, logDir, tag, msg, null);
	}
    }

    /** ************************ i ***************************/
    public static void i(String tag, String msg) {
	XLog.tag(tag).i(msg);
	if (fileLogEnabled) {
	    LogFiles.saveLog(logName, logDir, tag, msg, null);
	}
    }

    public static void i(String msg) {
	XLog.i(msg);
	if (fileLogEnabled) {
	    LogFiles.saveLog(logName, logDir, tag, msg, null);
	}
    }

    /** ************************ d ***************************/
    public static void d(String tag, String msg) {
	XLog.tag(tag).d(msg);
	if (fileLogEnabled) {
	    LogFiles.saveLog(logName, logDir, tag, msg, null);
	}
    }

    public static void d(String msg) {
	XLog.d(msg);
	if (fileLogEnabled) {
	    LogFiles.saveLog(logName, logDir, tag, msg, null);
	}
    }

    /**
     * The Object overloads of d log to XLog only and never write a file copy.
     */
    public static void d(Object object) {
	XLog.d(object);
    }

    public static void d(String tag, Object object) {
	XLog.tag(tag).d(object);
    }

    /** ************************ e ***************************/
    public static void e(String tag, String msg) {
	XLog.tag(tag).e(msg);
	if (fileLogEnabled) {
	    LogFiles.saveLog(logName, logDir, tag, msg, null);
	}
    }

    public static void e(String msg) {
	XLog.e(msg);
	if (fileLogEnabled) {
	    LogFiles.saveLog(logName, logDir, tag, msg, null);
	}
    }

    public static void e(String tag, String msg, Throwable throwable) {
	XLog.tag(tag).e(msg, throwable);
	if (fileLogEnabled) {
	    LogFiles.saveLog(logName, logDir, tag, msg, throwable);
	}
    }

    /** ************************ json ***************************/
    public static void json(String tag, String json) {
	XLog.tag(tag).json(json);
	if (fileLogEnabled) {
	    // The file copy is stored formatted by the same JSON formatter XLog uses, falling back to
	    // the raw string if init has not run.
	    json = jsonFormatter != null ? jsonFormatter.format(json) : json;
	    LogFiles.saveLog(logName, logDir, tag, json, null);
	}

    }

    public static void json(String json) {
	XLog.json(json);
	if (fileLogEnabled) {
	    json = jsonFormatter != null ? jsonFormatter.format(json) : json;
	    LogFiles.saveLog(logName, logDir, tag, json, null);
	}
    }

    /** ************************ object ***************************/
    public static void object(String tag, Object object) {
	XLog.tag(tag).d(object);
	if (fileLogEnabled) {
	    String objStr = "null";
	    if (object != null) {
		objStr = objectFormatter != null ? objectFormatter.format(object) : object.toString();
	    }
	    LogFiles.saveLog(logName, logDir, tag, objStr, null);
	}
    }

    public static void object(Object object) {
	// Calls d(Object), which writes no file, then saves the formatted text itself, writing the
	// text "null" when object is null.
	d(object);
	if (fileLogEnabled) {
	    String objStr = "null";
	    if (object != null) {
		objStr = objectFormatter != null ? objectFormatter.format(object) : object.toString();
	    }
	    LogFiles.saveLog(logName, logDir, tag, objStr, null);
	}
    }

    /** ********************** 本地调试日志 ****************************/
    public static void logcat(String tag, String msg, Throwable tr) {
	// The logcat variants save to file whether or not file logging was enabled.
	XLog.tag(tag).d(msg, tr);
	LogFiles.saveLog(logName, logDir, tag, msg, tr);
    }

    public static void logcat(String tag, String msg) {
	XLog.tag(tag).d(msg);
	LogFiles.saveLog(logName, logDir, tag, msg, null);
    }

    public static void logcat(String msg) {
	XLog.d(msg);
	LogFiles.saveLog(logName, logDir, tag, msg, null);
    }

    /** ********************** 日志打包压缩 ****************************/
    public static void getLogFilePath(String date, final LogFiles.LogFileCallback callback) {
	// Both results are reposted to mainHandler, so the caller's callback runs on the main thread
	// whatever thread LogFiles reports from. mainHandler exists only after init, and a null
	// callback is allowed.
	LogFiles.getLogFilePath(logDir, date, new LogFiles.LogFileCallback() {
	    @Override
	    public void onSuccess(final String filePath) {
		mainHandler.post(new Runnable() {
		    @Override
		    public void run() {
			if (callback != null) {
			    callback.onSuccess(filePath);
			}
		    }
		});
	    }

	    @Override
	    public void onError(final String errMsg) {
		mainHandler.post(new Runnable() {
		    @Override
		    public void run() {
			if (callback != null) {
			    callback.onError(errMsg);
			}
		    }
		});
	    }
	});
    }

    public static void getLogZipFilePath(String date, final LogFiles.LogFileCallback callback) {
	// Same main-thread reposting as getLogFilePath, here for the zipped log.
	LogFiles.getLogZipFilePath(logDir, date, new LogFiles.LogFileCallback() {
	    @Override
	    public void onSuccess(final String filePath) {
		mainHandler.post(new Runnable() {
		    @Override
		    public void run() {
			if (callback != null) {
			    callback.onSuccess(filePath);
			}
		    }
		});
	    }

	    @Override
	    public void onError(final String errMsg) {
		mainHandler.post(new Runnable() {
		    @Override
		    public void run() {
			if (callback != null) {
			    callback.onError(errMsg);
			}
		    }
		});
	    }
	});
    }

    /** ********************** 日志上传 ****************************/
    /** 日志上传结果监听 */
    public interface LogCallback {
	/**
	 * 成功
	 */
	public void onSuccess(int code, String msg);

	/**
	 * 失败
	 */
	public void onError(int code, String msg);
    }

    /**
     * 上传日志
     */
    public static void uploadLog(Map<String, String> params, String filePath, String url, final LogCallback callback) {
	try {
	    // The input checks and the catch blocks call the callback directly on the calling thread
	    // with code 400; only network results go through mainHandler.
	    if (params == null) {
		if (callback != null) {
		    callback.onError(400, "The upload parameters are incomplete！");
		}
		return;
	    }
	    File logFile = new File(filePath);
	    if (!logFile.exists()) {
		if (callback != null) {
		    callback.onError(400, "log file not found!");
		}
		return;
	    }
	    MultipartBody.Builder builder = new MultipartBody.Builder();
	    builder.setType(MultipartBody.FORM);
	    Set<Entry<String, String>> param = params.entrySet();
	    // Each parameter becomes a text form field, and the file is added last as the "log" part
	    // under its own file name.
	    for (Entry<String, String> e : param) {
		builder.addFormDataPart(e.getKey(), e.getValue());
	    }
	    MediaType fileType = MediaType.parse("application/octet-stream");
	    RequestBody logBody = RequestBody.create(fileType, logFile);
	    builder.addFormDataPart("log", logFile.getName(), logBody);
	    MultipartBody multipartRequestBody = builder.build();
	    Request request = new Request.Builder().url(url).post(multipartRequestBody).build();
	    // A new client is built per upload with a 100 s connect timeout and a 150 s write timeout;
	    // enqueue returns at once and the request runs in the background.
	    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(150, TimeUnit.SECONDS).build();
	    Call call = client.newCall(request);
	    call.enqueue(new Callback() {
		@Override
		public void onFailure(Call call, final IOException exception) {
		    mainHandler.post(new Runnable() {
			@Override
			public void run() {
			    if (callback != null) {
				callback.onError(400, exception.getMessage());
			    }
			}
		    });
		}

		@Override
		public void onResponse(Call call, final Response response) throws IOException {
		    // The body is read and the response closed on OkHttp's callback thread before posting.
		    // onSuccess then receives whatever HTTP status came back, not just 2xx, together with
		    // the body text.
		    final String resultString = response.body().string();
		    response.close();
		    mainHandler.post(new Runnable() {
			@Override
			public void run() {
			    if (callback != null) {
				callback.onSuccess(response.code(), resultString);
			    }
			}
		    });
		}
	    });
	} catch (Exception e) {
	    e.printStackTrace();
	    if (callback != null) {
		callback.onError(400, e.getMessage());
	    }
	} catch (OutOfMemoryError e) {
	    e.printStackTrace();
	    if (callback != null) {
		callback.onError(400, e.getMessage());
	    }
	}
    }

    /** ********************** 日志解码 ****************************/
    public static void decodeLogFile(String encodeLogFile, String decodeLogFile) {
	// Passes the logName set by init to LogDecoder.
	LogDecoder.decodeFile(encodeLogFile, decodeLogFile, logName);
    }

}
