/*
 * Keeps the user's bookmarked and wrong-answer questions in one SQLite table, collect, in
 * yk_collect.db, through one instance per process. Each row stores the user id, the paper id
 * (sort), the question id, the type (1 or 2), a paper title and the whole question serialised by
 * Question.toString. addCollect calls queryCollected first so that repeated adds do not create
 * duplicate rows. getQuestions splits the stored string on /& to rebuild each Question.
 */
package com.ts.zlzs.apps.yikao.questiondb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ts.zlzs.apps.yikao.bean.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机的试题收藏夹和错题本 (type 1: 收藏, 2: 错题), 按用户和试卷(sort)存放.
 */
public class CollectManager extends SQLiteOpenHelper {
	private static CollectManager instance;

	private CollectManager(Context context) {
		super(context, "yk_collect.db", null, 1);
	}

	/**
	 * Synchronized so that two threads cannot each build a helper. The helper keeps the
	 * application context, so no activity is held.
	 */
	public static synchronized CollectManager getInstance(Context context) {
		if (instance == null) {
			instance = new CollectManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no primary key or unique index, so uniqueness depends on addCollect
		// checking before it inserts.
		db.execSQL("create table collect (uid text, sort text, qid text, type integer, title text, question text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 这道题是否在收藏夹(type 1)或错题本(type 2) */
	public boolean queryCollected(String sort, String qid, int type, String uid) {
		Cursor cursor = getReadableDatabase().rawQuery("select 1 from collect where uid=? and sort=? and qid=? and type=?",
				new String[]{uid, sort, qid, String.valueOf(type)});
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	public boolean addCollect(Question question, String type, String title, String uid) {
		// A question that is already stored counts as success. type must be a numeric string, or
		// parseInt throws NumberFormatException.
		if (queryCollected(question.sort, question.id, Integer.parseInt(type), uid)) {
			return true;
		}
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("sort", question.sort);
		values.put("qid", question.id);
		values.put("type", Integer.parseInt(type));
		values.put("title", title);
		values.put("question", question.toString());
		// insert returns -1 on failure, which becomes false here.
		return getWritableDatabase().insert("collect", null, values) != -1;
	}

	public boolean deleteCollect(String sort, String qid, String uid, int type) {
		// Returns true only when at least one matching row was removed.
		return getWritableDatabase().delete("collect", "uid=? and sort=? and qid=? and type=?",
				new String[]{uid, sort, qid, String.valueOf(type)}) > 0;
	}

	/** 一份试卷在收藏夹(type 1)或错题本(type 2)里的题 */
	public List<Question> getQuestions(String sort, int type, String uid) {
		List<Question> list = new ArrayList<Question>();
		Cursor cursor = getReadableDatabase().rawQuery("select question from collect where uid=? and sort=? and type=?",
				new String[]{uid, sort, String.valueOf(type)});
		while (cursor.moveToNext()) {
			// The -1 limit keeps trailing empty fields, so a question with an empty title still
			// yields all 11 fields. The field order here must match the string that addCollect
			// stored, and a row with fewer fields throws ArrayIndexOutOfBoundsException.
			String[] f = cursor.getString(0).split("/&", -1);
			Question q = new Question();
			q.id = f[0];
			q.sort = f[1];
			q.ca = f[2];
			q.cb = f[3];
			q.cc = f[4];
			q.cd = f[5];
			q.ce = f[6];
			q.cnum = f[7];
			q.answer = f[8];
			q.analysis = f[9];
			q.title = f[10];
			list.add(q);
		}
		cursor.close();
		return list;
	}
}
