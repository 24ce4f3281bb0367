/*
 * Saves an unfinished exam in the app's private files directory through one shared instance.
 * saveProgress writes a /&-separated progress string to a named file, and readRecord splits it
 * back into fields. saveQuestions writes the answered questions to exam_questions.txt, one
 * Question.toString per line. Every write replaces the whole file with UTF-8 text.
 */
package com.ts.zlzs.apps.yikao.cachestore;

import android.content.Context;

import com.ts.zlzs.apps.yikao.bean.Question;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 未交卷的考试: 答题进度(以 /& 分隔: 试卷, 题号, 试卷名, 类型, 时, 秒, 分)和作答的题目, 存在本机的文件里.
 */
public class ExamCacheManager {
	private static final ExamCacheManager instance = new ExamCacheManager();

	public static ExamCacheManager getInstance() {
		return instance;
	}

	/** 写入进度记录 text 到文件 fileName (空串即清除) */
	public void saveProgress(Context context, String text, String fileName) {
		write(new File(context.getFilesDir(), fileName), text);
	}

	/** 读出进度记录, 按 /& 分开; 没有记录时为 null */
	public String[] readRecord(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		try {
			// A missing file reads as empty text. Any read error returns null, the same result as
			// having no record.
			String text = file.isFile() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8") : "";
			// split drops trailing empty fields, so a record that ends with empty fields yields a
			// shorter array.
			return text.length() == 0 ? null : text.split("/&");
		} catch (Exception e) {
			return null;
		}
	}

	/** 作答的题目, 一题一行(Question.toString) */
	public void saveQuestions(List<Question> questions, Context context) {
		StringBuilder text = new StringBuilder();
		for (Question question : questions) {
			text.append(question).append('\n');
		}
		write(new File(context.getFilesDir(), "exam_questions.txt"), text.toString());
	}

	private static void write(File file, String text) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
