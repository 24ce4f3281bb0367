/*
 * Reads a Western-medicine diagnosis SQLite database through one shared instance: categories from
 * table sort and diseases from table diagnose. getSortList gives the sids used by getList, and
 * getListForSearch finds diseases by Chinese, English or common name. getWesternDiagnosisDetials
 * loads every section of one disease by did, which is the mid of a list entry. openDatabase keeps
 * one connection in the field database, and each query closes its own cursor. Errors are printed
 * and swallowed, leaving an empty list or a WesternDetail with default fields.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvivel.libs.codec.DataDecoder;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.drug.TitleItem;
import com.ts.zlzs.drug.WesternDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 西医诊断
 */
public class WesternDiagnosisDatabase
{
	/**
	 * Single shared connection, replaced only when it is null or closed.
	 */
	private SQLiteDatabase database;

	private static WesternDiagnosisDatabase instance;

	private WesternDiagnosisDatabase()
	{

	}

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static WesternDiagnosisDatabase getInstance()
	{
		if (null == instance)
		{
			synchronized (PeiwuDatabase.class)
			{
				if (null == instance)
				{
					instance = new WesternDiagnosisDatabase();
				}
			}
		}
		return instance;
	}

	/**
	 * Opens StorageUtils.getDBPath(5), and openOrCreateDatabase creates an empty file if it is
	 * missing. The queries then fail on the missing tables and return empty results. On an
	 * exception the prior value of database is returned.
	 */
	private SQLiteDatabase openDatabase()
	{
		try
		{
			if (null == database || !database.isOpen())
			{

				database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(5)), null);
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
			// Logs only the SQL text, not the results.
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

	public List<DrugEntry> getList(String sid)
	{
		Cursor cs = null;
		List<DrugEntry> list = new ArrayList<DrugEntry>();
		SQLiteDatabase database = openDatabase();
		// ename and othername are fetched only to build the two subtitle lines of each entry.
		String sql = "select did,sid,cname,ename,othername from diagnose where sid=?";
		try
		{
			cs = database.rawQuery(sql, new String[]
			{ sid });
			while (cs.moveToNext())
			{
				// Only rows with a non-empty Chinese name in cname are kept.
				if (!TextUtils.isEmpty(cs.getString(cs.getColumnIndex("cname"))))
				{
					DrugEntry entry = new DrugEntry();
					entry.setMid(cs.getInt(cs.getColumnIndex("did")));
					entry.setSid(cs.getInt(cs.getColumnIndex("sid")));
					entry.setName(cs.getString(cs.getColumnIndex("cname")));
					
					// A null othername or ename is concatenated as the text null, giving for
					// example "英文名：null".
					String othername = cs.getString(cs.getColumnIndex("othername"));
					String ename = cs.getString(cs.getColumnIndex("ename"));
					
					// attending shows the common name and company the English name, each with a
					// Chinese label.
					entry.setAttending("通用名：" + othername);
					entry.setCompany("英文名：" + ename);
					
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
			if (null != cs) cs.close();
		}
		return list;
	}
	/**
	 * 按中文名、英文名或通用名检索
	 * @param text 要检索的文字
	 * @return 检索结果
	 */
	public List<DrugEntry> getListForSearch(String text)
	{
		Cursor cs = null;
		List<DrugEntry> list = new ArrayList<DrugEntry>();
		SQLiteDatabase database = openDatabase();
		// One keyword is bound to all three placeholders, so a row matches if any of the three
		// names contains the text. For "flu", each LIKE compares against "%flu%".
		String sql = "select did,sid,cname,ename,othername from diagnose where cname like ?"
		+ " or ename like ?"
		+ " or othername like ?";
		// A null text becomes "%null%" through string concatenation.
		String keyword = "%" + text + "%";
		try
		{
			cs = database.rawQuery(sql, new String[]
			{ keyword, keyword, keyword });
			while (cs.moveToNext())
			{
				if (!TextUtils.isEmpty(cs.getString(cs.getColumnIndex("cname"))))
				{
					DrugEntry entry = new DrugEntry();
					entry.setMid(cs.getInt(cs.getColumnIndex("did")));
					entry.setSid(cs.getInt(cs.getColumnIndex("sid")));
					entry.setName(cs.getString(cs.getColumnIndex("cname")));
					
					String othername = cs.getString(cs.getColumnIndex("othername"));
					String ename = cs.getString(cs.getColumnIndex("ename"));
					
					entry.setAttending("通用名：" + othername);
					entry.setCompany("英文名：" + ename);
					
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
			if (null != cs) cs.close();
		}
		return list;
	}

	/**
	 * 获取西医诊断详情
	 */
	public WesternDetail getWesternDiagnosisDetials(String did)
	{
		SQLiteDatabase db = openDatabase();
		Cursor cs = null;
		WesternDetail note = new WesternDetail();
		String sql = "select * from diagnose where did=?";
		try
		{
			cs = db.rawQuery(sql, new String[]{ did });
			// If several rows share the did, the last row wins; with no row, the WesternDetail
			// keeps its default fields.
			while (cs.moveToNext())
			{
				// did, sid and the three names are read as stored, while the ICD code and every
				// text section pass through DataDecoder.decodeValue.
				note.did = cs.getInt(cs.getColumnIndex("did"));// 编号
				note.sid = cs.getInt(cs.getColumnIndex("sid"));//分类id
				note.chineseName = cs.getString(cs.getColumnIndex("cname"));//中文名称
				note.englishName = cs.getString(cs.getColumnIndex("ename"));//英文名称
				note.othername = cs.getString(cs.getColumnIndex("othername"));//通用名称
				note.icd = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("icd")));//ICD编码
				note.outline = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("outline")));//概述
				note.epidemiology = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("epidemiology")));//流行病学
				// Column and field names differ from here on: cause fills etiology, performance
				// fills clinicalManifestation, labcheck fills labExamination, assistcheck fills
				// otherExamination and differentiate fills differentialDiagnosis.
				note.etiology = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("cause")));//病因
				note.pathogenesis = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("pathogenesis")));//发病机制
				note.clinicalManifestation = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("performance")));//临床表现
				note.complication = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("complication")));//并发症
				note.labExamination = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("labcheck")));//实验室检查
				note.otherExamination = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("assistcheck")));//辅助检查
				note.diagnosis = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("diagnosis")));//诊断
				note.differentialDiagnosis = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("differentiate")));//鉴别诊断
				note.treatment = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("treatment")));//治疗
				note.prognosis = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("prognosis")));//预后
				note.prevention = DataDecoder.decodeValue(cs.getString(cs.getColumnIndex("prevention")));//预防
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
