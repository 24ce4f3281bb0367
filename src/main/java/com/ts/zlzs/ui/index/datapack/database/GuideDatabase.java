/*
 * Reads a clinical guideline SQLite database through one shared instance: categories from table
 * sort and guidelines from table guide. getGuideSortList supplies the sids for getGuideList,
 * getGuideListForSearch matches titles, and getGuideInfo loads one guideline by gid, the mid of a
 * list entry. Unlike the sibling classes, openDatabase here never creates the file. While the file
 * is missing it returns null, the resulting NullPointerException inside each query's try is
 * caught, and callers receive an empty list or a blank Article. close releases the shared
 * connection, and the next query reopens it.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvivel.libs.codec.DataDecoder;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.Article;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.drug.TitleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GuideDatabase {

	/**
	 * Shared connection; it stays null until the database file is found and opened.
	 */
	private SQLiteDatabase database;

	private static GuideDatabase instance;

	private GuideDatabase() {

	}

	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static GuideDatabase getInstance() {
		if (null == instance) {
			synchronized (GuideDatabase.class) {
				if (null == instance) {
					instance = new GuideDatabase();
				}
			}
		}
		return instance;
	}

	/**
	 * 数据库文件不存在时返回null
	 */
	private SQLiteDatabase openDatabase() {
		try {
			// Does nothing while a connection is open, and checks for the file again on every call
			// while it is still absent.
			if (null == database || !database.isOpen()) {
				file = new File(StorageUtils.getDBPath(4));
				if (file.exists()) {
					database = SQLiteDatabase.openOrCreateDatabase(file, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return database;
	}

	/**
	 * The File that openDatabase last built for the database path, set on each open attempt.
	 */
	File file;



	/**
	 * 指南分类
	 */
	public List<TitleItem> getGuideSortList() {
		Cursor cs = null;
		List<TitleItem> list = new ArrayList<TitleItem>();
		String sql = "select sid,name from sort";
		try {
			// openDatabase() can be null here; the NullPointerException is caught below, and the
			// method then returns an empty list.
			cs = openDatabase().rawQuery(sql, null);
			while (cs.moveToNext()) {
				TitleItem item = new TitleItem();
				item.set_id(cs.getInt(cs.getColumnIndex("sid")));
				item.setTitle(cs.getString(cs.getColumnIndex("name")));
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cs) {
				cs.close();
			}
		}
		return list;
	}
	
	/**
	 * 指南列表
	 */
	public List<DrugEntry> getGuideList(String sid) {
		Cursor cs = null;
		List<DrugEntry> list = new ArrayList<DrugEntry>();
		String sql = "select gid,sid,title,authors,publishdate from guide where sid=?";
		try {
			cs = openDatabase().rawQuery(sql, new String[] { sid });
			while (cs.moveToNext()) {
				// Rows with a null or empty title are skipped.
				if (!TextUtils.isEmpty(cs.getString(cs.getColumnIndex("title")))) {
					DrugEntry entry = new DrugEntry();
					entry.setMid(cs.getInt(cs.getColumnIndex("gid")));
					entry.setSid(cs.getInt(cs.getColumnIndex("sid")));
					entry.setName(cs.getString(cs.getColumnIndex("title")));
					
					// Only authors passes through DataDecoder.decodeValue; publishdate is shown as
					// stored, and a null publishdate yields the text "发布日期：null".
					String authors = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("authors")));
					// attending and company hold ready-to-show lines with Chinese labels, not raw
					// column values.
					entry.setAttending("发布日期："+cs.getString(cs.getColumnIndex("publishdate")));
					entry.setCompany("发布作者/机构："+authors);
					
					list.add(entry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cs) {
				cs.close();
			}
		}
		return list;
	}
	
	/**
	 * 指南检索
	 */
	public List<DrugEntry> getGuideListForSearch(String text) {
		Cursor cs = null;
		List<DrugEntry> list = new ArrayList<DrugEntry>();
		String sql = "select gid,sid,title,authors,publishdate from guide where title like ?";
		try {
			// Substring match on title: "高血压" becomes "%高血压%".
			cs = openDatabase().rawQuery(sql, new String[] { "%" + text + "%" });
			while (cs.moveToNext()) {
				if (!TextUtils.isEmpty(cs.getString(cs.getColumnIndex("title")))) {
					DrugEntry entry = new DrugEntry();
					entry.setMid(cs.getInt(cs.getColumnIndex("gid")));
					entry.setSid(cs.getInt(cs.getColumnIndex("sid")));
					entry.setName(cs.getString(cs.getColumnIndex("title")));
					
					String authors = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("authors")));
					entry.setAttending("发布日期："+cs.getString(cs.getColumnIndex("publishdate")));
					entry.setCompany("发布作者/机构："+authors);
					
					list.add(entry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cs) {
				cs.close();
			}
		}
		return list;
	}

	/**
	 * 指南内容
	 */
	public Article getGuideInfo(String gid) {
		Cursor cs = null;
		Article mAticle = new Article();
		String sql = "select * from guide where gid=?";
		try {
			cs = openDatabase().rawQuery(sql, new String[] { gid });
			// Only the first matching row is read; with no row, the Article keeps its default
			// fields.
			if (cs.moveToNext()) {
				mAticle.gid = cs.getInt(cs.getColumnIndex("gid"));// 编号
				// authors, content and provenance are decoded, while title and publishdate are
				// read as stored.
				mAticle.authors = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("authors")));// 作者
				mAticle.content = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("content")));// 内容
				mAticle.provenance = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("provenance")));// 来源
				mAticle.publishdate = cs.getString(cs.getColumnIndex("publishdate"));// 发布日期
				mAticle.title = cs.getString(cs.getColumnIndex("title"));// 指南标题
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cs && !cs.isClosed()) {
				cs.close();
			}
		}
		return mAticle;
	}

	/**
	 * Closes the shared connection if it is open; openDatabase reopens it on the next query, so
	 * this call does not disable the class.
	 */
	public void close() {
		if (null != database && database.isOpen()) {
			database.close();
		}
	}
}
