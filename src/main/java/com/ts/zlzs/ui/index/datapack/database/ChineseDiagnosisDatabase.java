/*
 * Reads a traditional Chinese syndrome-differentiation SQLite database through one shared
 * instance: categories come from table sort and entries from table diagnose. The ids link the
 * calls: a TitleItem's id (its sid) feeds getList, and an entry's mid (its did) feeds
 * getChineseDiagnosisDetials. Each query method gets the connection from openDatabase, which keeps
 * it in the field database, and closes its own cursor. Errors are printed and swallowed, so
 * callers get an empty list or a DrugNote with default fields instead of an exception.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvivel.libs.codec.DataDecoder;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.drug.DrugNote;
import com.ts.zlzs.drug.TitleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 中医辩证
 */
public class ChineseDiagnosisDatabase
{

	/**
	 * Single connection reused by every query, replaced only when it is null or closed.
	 */
	private SQLiteDatabase database;

	private static ChineseDiagnosisDatabase instance;

	private ChineseDiagnosisDatabase()
	{

	}

	/**
	 * Returns the shared instance, creating it on the first call; no database is opened here.
	 */
	public static ChineseDiagnosisDatabase getInstance()
	{
		if (null == instance)
		{
			synchronized (PeiwuDatabase.class)
			{
				if (null == instance)
				{
					instance = new ChineseDiagnosisDatabase();
				}
			}
		}
		return instance;
	}

	/**
	 * Opens the file at StorageUtils.getDBPath(6) when there is no open connection.
	 * openOrCreateDatabase makes an empty file if none exists, so the later queries hit missing
	 * tables and return empty results. On an exception the previous value of database, possibly
	 * null, is returned unchanged.
	 */
	private SQLiteDatabase openDatabase()
	{
		try
		{
			if (null == database || !database.isOpen())
			{

				database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(6)), null);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return database;
	}

	/**
	 * 查询分类
	 */
	public List<TitleItem> getSortList()
	{
		SQLiteDatabase database = openDatabase();
		Cursor cs = null;
		List<TitleItem> list = new ArrayList<TitleItem>();
		String sql = "select sid,name from sort";
		try
		{
			cs = database.rawQuery(sql, null);
			// Logs only the query text, not the rows.
			Logger.e("SQL:" + sql);
			while (cs.moveToNext())
			{
				TitleItem item = new TitleItem();
				item.set_id(cs.getInt(cs.getColumnIndex("sid")));
				item.setTitle(cs.getString(cs.getColumnIndex("name")));
				list.add(item);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (null != cs && !cs.isClosed())
			{
				cs.close();
			}
		}
		return list;
	}

	/**
	 * 获取分类下的列表
	 */
	public List<DrugEntry> getList(String sid)
	{
		Cursor cs = null;
		List<DrugEntry> list = new ArrayList<DrugEntry>();
		SQLiteDatabase database = openDatabase();
		// sid is bound as a parameter, so the string is passed to SQLite as a value, not as SQL.
		String sql = "select did,sid,title,content from diagnose where sid=?";
		try
		{
			cs = database.rawQuery(sql, new String[]
			{ sid });
			while (cs.moveToNext())
			{
				// Rows whose title is null or empty are dropped, so the list can be shorter than
				// the row count.
				if (!TextUtils.isEmpty(cs.getString(cs.getColumnIndex("title"))))
				{
					DrugEntry entry = new DrugEntry();
					// mid carries the entry's did, which getChineseDiagnosisDetials takes back as
					// its argument.
					entry.setMid(cs.getInt(cs.getColumnIndex("did")));
					entry.setSid(cs.getInt(cs.getColumnIndex("sid")));
					entry.setName(cs.getString(cs.getColumnIndex("title")));
					if (!TextUtils.isEmpty(entry.getName()))
					{
						list.add(entry);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (null != cs && !cs.isClosed())
			{
				cs.close();
			}
		}
		return list;
	}
	
	/**
	 * 检索
	 * @param text 要检索的内容
	 * @return 检索结果
	 */
	public List<DrugEntry> getListForSearch(String text)
	{
		Cursor cs = null;
		List<DrugEntry> list = new ArrayList<DrugEntry>();
		SQLiteDatabase database = openDatabase();
		String sql = "select did,sid,title,content from diagnose where title like ?";
		try
		{
			// Wraps the text in % wildcards for a substring match on title: "肝" becomes "%肝%". A
			// null text becomes "%null%" through string concatenation.
			cs = database.rawQuery(sql, new String[]
			{ "%" + text + "%" });
			while (cs.moveToNext())
			{
				if (!TextUtils.isEmpty(cs.getString(cs.getColumnIndex("title"))))
				{
					DrugEntry entry = new DrugEntry();
					entry.setMid(cs.getInt(cs.getColumnIndex("did")));
					entry.setSid(cs.getInt(cs.getColumnIndex("sid")));
					entry.setName(cs.getString(cs.getColumnIndex("title")));
					if (!TextUtils.isEmpty(entry.getName()))
					{
						list.add(entry);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (null != cs && !cs.isClosed())
			{
				cs.close();
			}
		}
		return list;
	}

	/**
	 * 获取辨证详情
	 */
	public DrugNote getChineseDiagnosisDetials(String did)
	{
		SQLiteDatabase db = openDatabase();
		Cursor cs = null;
		DrugNote note = new DrugNote();
		String sql = "select * from diagnose where did=?";
		try
		{
			cs = db.rawQuery(sql, new String[]
			{ did });
			// If several rows share one did, the last row's values win; with no row, the DrugNote
			// keeps its default fields.
			while (cs.moveToNext())
			{
				note.code = cs.getInt(cs.getColumnIndex("did"));
				note.level = cs.getInt(cs.getColumnIndex("sid"));
				// Only content goes through DataDecoder.decodeValue; did, sid and title are read
				// as stored.
				note.summary = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("content")));
				note.title = cs.getString(cs.getColumnIndex("title"));
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (null != cs && !cs.isClosed())
			{
				cs.close();
			}
		}
		return note;
	}
}
