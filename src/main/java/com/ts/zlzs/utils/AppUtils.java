package com.ts.zlzs.utils;

import com.ts.zlzs.download.StorageUtils;

import java.io.File;

/**
 * 考试题库的存放位置与是否已下载（旧版医考页面使用）
 */
public class AppUtils {

	/** 考试题库（db_exam_&lt;id&gt;.db）所在的目录，以分隔符结尾；下载的压缩包也放在这里解压 */
	public static String getCachePath() {
		return new File(StorageUtils.getDBPath(0, 0)).getParent() + File.separator;
	}

	/** 某套考卷的题库是否已在本机 */
	public static boolean isExamAvailable(int type, int sort) {
		return new File(StorageUtils.getDBPath(type, sort)).exists();
	}
}
