/*
 * Writes log entries to one file per day and gathers the latest days for sending, all on one
 * background HandlerThread started when the class loads. saveLog, getLogFilePath,
 * getLogZipFilePath and checkLogFile each post a Runnable to that thread, so their work runs in
 * posting order and never overlaps. Files are named by LogFormatter.getDate plus ".log";
 * mergeLogFiles joins today's and the two previous days' files oldest first, and checkLogFile
 * deletes everything else in the folder. Results reach callers only through LogFileCallback,
 * called on that background thread.
 */
package com.ixvivel.libs.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日志文件的保存、合并与清理<br>
 * 
 * @ClassName: LogFiles
 */
public class LogFiles {

	/**
	 * Both methods are invoked on the background thread, not the caller's, so UI updates from them
	 * must be posted to the main thread.
	 */
	public interface LogFileCallback {
		public void onSuccess(String filePath);

		public void onError(String msg);
	}

	/**
	 * Single handler shared by every task; the thread is started before getLooper is called, which
	 * waits until the looper exists.
	 */
	private static Handler handler;
	static {
		HandlerThread handlerThread = new HandlerThread("SaveLogUtil");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * 保存'日志(当天的Crash日志和Logger日志)'
	 * 
	 * @param encode
	 * @param dir
	 * @param logTag
	 * @param msg
	 * @param e
	 */
	public static void saveLog(final String encode, final String dir,
			final String logTag, final String msg, final Throwable e) {

		// The caller returns at once; time and date are read when the task runs, not when saveLog
		// was called, so an entry queued just before midnight can land in the next day's file.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Exceptions and OutOfMemoryError are swallowed, so a failed write is dropped
				// instead of escaping the shared thread.
				try {
					String time = LogFormatter.getTime(System
							.currentTimeMillis());
					final String log = LogFormatter.appendLog(time, logTag,
							msg, e);
					File dir2 = new File(dir);
					if (!dir2.exists()) {
						dir2.mkdirs();
					}
					String name = LogFormatter.getDate(System
							.currentTimeMillis()) + ".log";
					String path = dir + "/" + name;
					LogDecoder.writerStringToFile(encode, log, path);
				} catch (Exception ignored) {
				} catch (OutOfMemoryError outOfMemoryError) {
				}
			}
		});
	}

	/**
	 * 获取 日志文件
	 * 
	 * @param dir
	 * @param logName
	 * @param callback
	 */
	public static void getLogFilePath(final String dir, final String logName,
			final LogFileCallback callback) {

		// onError gets "merge file error!" when none of the three day files exist or
		// LogDecoder.mergeFile reports failure; the merged file is written inside dir.
		handler.post(new Runnable() {
			public void run() {
				try {
					String path = dir + "/" + logName;
					boolean mergeSuccess = mergeLogFiles(dir, path);
					if (mergeSuccess) {
						if (callback != null) {
							callback.onSuccess(path);
						}
					} else {
						if (callback != null) {
							callback.onError("merge file error!");
						}
					}
				} catch (Exception exception) {
					if (callback != null) {
						callback.onError(exception.getMessage());
					}
				} catch (OutOfMemoryError outOfMemoryError) {
					if (callback != null) {
						callback.onError(outOfMemoryError.getMessage());
					}
				}
			}
		});
	}

	/**
	 * 获取zip后的日志文件
	 * @param dir 
	 * @param zipFileName zip名
	 * @param callback
	 */
	public static void getLogZipFilePath(final String dir, final String zipFileName,
			final LogFileCallback callback) {

		handler.post(new Runnable() {
			public void run() {
				try {
					// The merge goes to a fixed temp.log in dir before zipping; neither it nor the
					// zip matches a day name, so a later checkLogFile deletes both.
					String path = dir + "/" + "temp.log";
					boolean mergeSuccess = mergeLogFiles(dir, path);
					if (mergeSuccess) {
						String zipPath = dir + "/" + zipFileName;
						boolean bool = ZipUtils.syncZip(path, zipPath);
						if (bool) {
							if (callback != null) {
								callback.onSuccess(zipPath);
							}
						} else {
							if (callback != null) {
								callback.onError("zip file error!");
							}
						}
					} else {
						if (callback != null) {
							callback.onError("merge file error!");
						}
					}
				} catch (Exception exception) {
					if (callback != null) {
						callback.onError(exception.getMessage());
					}
				} catch (OutOfMemoryError outOfMemoryError) {
					if (callback != null) {
						callback.onError(outOfMemoryError.getMessage());
					}
				}
			}
		});
	}

	/**
	 * 合并日志文件
	 * 
	 * @param logDir
	 * @param path
	 * @return
	 */
	private static boolean mergeLogFiles(String logDir, String path) {

		// Returns false, after creating the folder, when it is missing; otherwise looks for the
		// files of today and the two previous calendar days and passes the existing ones oldest
		// first, so the merged text stays in time order.
		boolean result = false;
		File logDir2 = new File(logDir);
		if (!logDir2.exists()) {
			logDir2.mkdirs();
		} else {
			Calendar calendar = Calendar.getInstance();
			String day01 = LogFormatter.getDate(calendar.getTimeInMillis())
					+ ".log";
			// Calendar.add crosses month and year boundaries, so on the first of a month the
			// earlier names come from the previous month.
			calendar.add(Calendar.DATE, -1);
			String day02 = LogFormatter.getDate(calendar.getTimeInMillis())
					+ ".log";
			calendar.add(Calendar.DATE, -1);
			String day03 = LogFormatter.getDate(calendar.getTimeInMillis())
					+ ".log";
			File file01 = new File(logDir, day01);
			File file02 = new File(logDir, day02);
			File file03 = new File(logDir, day03);
			if (file01.exists() || file02.exists() || file03.exists()) {
				List<String> fileSortList = new ArrayList<>();
				if (file03.exists()) {
					fileSortList.add(file03.getAbsolutePath());
				}
				if (file02.exists()) {
					fileSortList.add(file02.getAbsolutePath());
				}
				if (file01.exists()) {
					fileSortList.add(file01.getAbsolutePath());
				}
				result = LogDecoder.mergeFile(path, fileSortList);
			}
		}
		return result;
	}

	/**
	 * 清除多余的日志文件
	 * 
	 * @param logDir
	 */
	public static void checkLogFile(final String logDir) {

		handler.post(new Runnable() {
			public void run() {
				try {
					File logDir2 = new File(logDir);
					if (logDir2.exists()) {
						Calendar calendar = Calendar.getInstance();
						String day01 = LogFormatter.getDate(calendar
								.getTimeInMillis()) + ".log";
						calendar.add(Calendar.DATE, -1);
						String day02 = LogFormatter.getDate(calendar
								.getTimeInMillis()) + ".log";
						calendar.add(Calendar.DATE, -1);
						String day03 = LogFormatter.getDate(calendar
								.getTimeInMillis()) + ".log";
						// Keeps only the three day-named files; any other entry, including merged
						// output and zips, is passed to File.delete.
						for (File file : logDir2.listFiles()) {
							String name = file.getName();
							if ((!day01.equals(name))
									&& (!day02.equals(name))
									&& (!day03.equals(name))) {
								file.delete();
							}
						}
					}
				} catch (Exception ignored) {
				} catch (OutOfMemoryError outOfMemoryError) {
				}
			}
		});
	}
}
