/*
 * Reads a drug compatibility and contraindication SQLite database through one shared instance.
 * Categories come from Medicine_Class, medicines from medicine sorted by Pinyin, details from a
 * join of medicine_guide with medicine, and related medicines from the Compatibility or
 * Interdiction tables keyed by Pid. The list and detail methods copy rows into objects and close
 * their cursor. getMedicineList, queryByListId, search and queryCategories instead return an open
 * Cursor that the caller must close. All methods share the connection kept by openDatabase.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.drug.Medicine;
import com.ts.zlzs.drug.TitleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 配伍禁忌
 *
 */
public class PeiwuDatabase {
	/**
	 * Shared connection, reopened by openDatabase when it is null or closed.
	 */
	private SQLiteDatabase database;
	private static PeiwuDatabase instance;
	private PeiwuDatabase(){}
	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static PeiwuDatabase getInstance(){
		if(null ==instance){
			synchronized(PeiwuDatabase.class){
				if(null ==instance){
					instance = new PeiwuDatabase();
				}
			}
		}
		return instance;
	}
	/**
	 * Opens StorageUtils.getDBPath(3), and openOrCreateDatabase creates an empty file if none
	 * exists. On an exception the old value of database is returned.
	 */
	private SQLiteDatabase openDatabase(){
		try {
			if(null == database || !database.isOpen()){
				
				database =SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(3)),null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return database;
	}
	public  List<TitleItem> getPeiWuList(){
		SQLiteDatabase database = openDatabase();
		Cursor cs =null;
		List<TitleItem> list = new ArrayList<TitleItem>();
		// Each category's _id is the Pid that getPeiwuMedicineList and queryByListId expect.
		String sql = "select _id,Title from Medicine_Class";
		try {
			cs =database.rawQuery(sql, null);
			Logger.e("SQL:"+sql);
			while(cs.moveToNext()){
				TitleItem item = new TitleItem();
				item.set_id(cs.getInt(cs.getColumnIndex("_id")));
				item.setTitle(cs.getString(cs.getColumnIndex("Title")));
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != cs){
				cs.close();
			}
		}
		return list;
	}
	public List<DrugEntry> getPeiwuMedicineList(String pid){
		List<DrugEntry> list = new ArrayList<DrugEntry>();
		Cursor cs = null;
		SQLiteDatabase database = openDatabase();
		String sql_medicine ="select _id,Pid,Name_cn,Anothername_cn,Name_en from medicine where Pid =? order by Pinyin";
		try {
			
			cs =database.rawQuery(sql_medicine,new String[]{pid});
			while(cs.moveToNext()){
				// Medicines without a Chinese name are skipped.
				if(!TextUtils.isEmpty(cs.getString(cs.getColumnIndex("Name_cn")))){
					DrugEntry entry =new DrugEntry();
					entry.setName(cs.getString(cs.getColumnIndex("Name_cn")));
					// The mapping differs from the other database classes: sid holds the
					// medicine's own _id and mid holds its category Pid, so getPeiwuMedicineDetail
					// takes the entry's sid.
					entry.setSid(cs.getInt(cs.getColumnIndex("_id")));
					entry.setMid(cs.getInt(cs.getColumnIndex("Pid")));
					// The English name goes into company and the alias into attending, with no
					// label added.
					entry.setCompany(cs.getString(cs.getColumnIndex("Name_en")));
					entry.setAttending(cs.getString(cs.getColumnIndex("Anothername_cn")));
					list.add(entry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != cs){
				cs.close();
			}
		}
		return list;
	}
	/**
	 * 按中文名检索药品
	 */
	public List<DrugEntry> getPeiwuMedicineListForSearch(String content){
		Cursor cs = null;
		List<DrugEntry> list = new ArrayList<DrugEntry>();
		SQLiteDatabase database = openDatabase();
		// Only Name_cn is searched; the alias and the English name are not.
		String sql = "select _id,Pid,Name_cn,Anothername_cn,Name_en from medicine where Name_cn like ?"+" order by Pinyin";
		try {
			// Substring match: "阿" becomes "%阿%".
			cs = database.rawQuery(sql, new String[]{"%"+content+"%"});
			while(cs.moveToNext()){
				if(!TextUtils.isEmpty(cs.getString(cs.getColumnIndex("Name_cn")))){
					DrugEntry entry =new DrugEntry();
					entry.setName(cs.getString(cs.getColumnIndex("Name_cn")));
					entry.setSid(cs.getInt(cs.getColumnIndex("_id")));
					entry.setMid(cs.getInt(cs.getColumnIndex("Pid")));
					entry.setCompany(cs.getString(cs.getColumnIndex("Name_en")));
					entry.setAttending(cs.getString(cs.getColumnIndex("Anothername_cn")));
					list.add(entry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != cs){
				cs.close();
			}
		}
		return list;
	}
	
	public Medicine getPeiwuMedicineDetail(String id){
		Medicine medicine = new Medicine();
		Cursor cs = null;
		SQLiteDatabase database = openDatabase();
		// Inner join on _id, so a medicine with no medicine_guide row yields no row and the
		// Medicine keeps its default fields.
		String sql_medicineDetail="select Name_cn,Anothername_cn,PH,Pinyin,Use,ADR,Instructions,Name_en from medicine_guide,medicine where medicine_guide._id = medicine._id and medicine._id =?";
		try {
			cs = database.rawQuery(sql_medicineDetail, new String[]{id});
			if(cs.moveToNext()){
				// id is copied from the argument, so it is set only when a row was found.
				medicine.id = id;
				medicine.name_cn =cs.getString(cs.getColumnIndex("Name_cn"));
				medicine.anOtherName_cn = cs.getString(cs.getColumnIndex("Anothername_cn"));
				medicine.name_en = cs.getString(cs.getColumnIndex("Name_en"));
				medicine.ph = cs.getString(cs.getColumnIndex("PH"));
				medicine.pinyin = cs.getString(cs.getColumnIndex("Pinyin"));
				medicine.use = cs.getString(cs.getColumnIndex("Use"));
				medicine.adr = cs.getString(cs.getColumnIndex("ADR"));
				medicine.instructions = cs.getString(cs.getColumnIndex("Instructions")); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != cs){
				cs.close();
			}
		}
		return medicine;
	}
	
	/**
	 * A type of 0 reads Compatibility, and any other value reads Interdiction. The table name is
	 * concatenated into the SQL, while pid is bound. The open Cursor belongs to the caller, and it
	 * is null if the query threw.
	 */
	public Cursor getMedicineList(int type,String pid){
		String TABLE_NAME = type == 0 ? "Compatibility" : "Interdiction";
		Cursor cursor  = null;
		// Selects the medicines whose _id appears as InterId for the given Pid in the chosen
		// table.
		String str = "select _id,Name_cn,Name_en from medicine where _id in (select InterId from "+TABLE_NAME+" where Pid=?)";
		try {
			cursor = openDatabase().rawQuery(str, new String[]{pid});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/** 类别 pid 下的药品 (游标: _id,Name_cn,Anothername_cn,Name_en) */
	public Cursor queryByListId(String pid) {
		// There is no try/catch here, so query errors reach the caller, and the caller must close
		// the returned Cursor.
		return openDatabase().rawQuery("select _id,Pid,Name_cn,Anothername_cn,Name_en from medicine where Pid =? order by Pinyin", new String[]{pid});
	}

	/** 名称含关键字的药品 (游标) */
	public Cursor search(String content) {
		// Same substring match and order as getPeiwuMedicineListForSearch, returned as an open
		// Cursor.
		return openDatabase().rawQuery("select _id,Pid,Name_cn,Anothername_cn,Name_en from medicine where Name_cn like ? order by Pinyin", new String[]{"%" + content + "%"});
	}

	/** 药品类别 (游标: _id,Title) */
	public Cursor queryCategories() {
		// Open Cursor over every category row; the caller closes it.
		return openDatabase().rawQuery("select _id,Title from Medicine_Class", null);
	}
}
