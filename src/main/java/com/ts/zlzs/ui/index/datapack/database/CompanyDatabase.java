/*
 * Looks up company rows by cid in a SQLite file whose path comes from StorageUtils.getDBPath(2),
 * using one lazily created shared instance. getCompanyInfo opens or reuses the connection on
 * demand and returns the raw Cursor, which the caller must read and close.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ts.zlzs.download.StorageUtils;

import java.io.File;

public class CompanyDatabase {
    private static CompanyDatabase instance;
    private SQLiteDatabase database;

    public static CompanyDatabase getInstance(int type){

        if (instance==null){

            synchronized (CompanyDatabase.class){
                if (instance==null){
                    instance=new CompanyDatabase();
                }
            }
        }

        return  instance;
    }

    private CompanyDatabase(){}

    private SQLiteDatabase openDatabase() {
        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(2)), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return database;
    }

    /**
     * Returns null if the query throws, so callers must check for null before reading rows. Any
     * cursor that is returned belongs to the caller.
     */
    public Cursor getCompanyInfo(String cid){

        Cursor cursor=null;
        SQLiteDatabase db=openDatabase();
        try{

            cursor=db.rawQuery("select * from company where cid=?", new String[]{cid});

        }catch (Exception e){
            e.printStackTrace();
        }

        return cursor;
    }

    public void close(){

        if (database!=null&&!database.isOpen()){
            database.close();
        }
    }
}
