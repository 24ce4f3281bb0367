/*
 * Reads drug administration route entries from a SQLite file whose path comes from
 * StorageUtils.getDBPath(7), using one lazily created shared instance and connection.
 * getGroupCursor turns the sort table into a two-level category list and then closes the
 * connection. The two detail methods read a route row by sid into a DrugNote; they differ only in
 * taking the first or the last matching row. openDatabase reopens the connection on demand, so
 * calls made after close still work.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ts.zlzs.drug.DrugNote;
import com.ts.zlzs.drug.SubCategory;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.download.StorageUtils;
import com.ixvivel.libs.codec.DataDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 给药途径
 */
public class RouteDatabase2 {
    private static RouteDatabase2 instance;
    private SQLiteDatabase database;

    private RouteDatabase2(){}

    public static RouteDatabase2 getInstance(){

        if (instance==null){

            synchronized (RouteDatabase2.class){
                if (instance==null){
                    instance=new RouteDatabase2();
                }
            }
        }

        return  instance;
    }

    /**
     * When opening throws, the exception is printed and the old field value, possibly null, is
     * returned.
     */
    private SQLiteDatabase openDatabase() {
        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(7)), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return database;
    }


    /**
     * The category pid is copied from the row's own sid rather than counted. The level-2 rows
     * whose pid equals that sid become its children, so a level-1 row with sid 5 gets pid 5 and
     * the children with pid 5.
     */
    public List<Category> getGroupCursor(){

        List<Category> categoryList=new ArrayList<Category>();
        Category category;
        List<SubCategory> subCategoryList;
        SubCategory subCategory;
        try{
            SQLiteDatabase db=openDatabase();
            Cursor cursor=db.rawQuery("select pid,sid,name from sort where  level=?", new String[]{"1"});

            while (cursor.moveToNext()){

                category=new Category();
                subCategoryList=new ArrayList<SubCategory>();

                category.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                category.setPid(cursor.getInt(cursor.getColumnIndex("sid")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));

                Cursor child=getChildCursor(category.getPid()+"");
                while (child.moveToNext()){
                    subCategory=new SubCategory();
                    subCategory.setName(child.getString(cursor.getColumnIndex("name")));
                    subCategory.setSid(child.getInt(child.getColumnIndex("sid")));
                    subCategoryList.add(subCategory);
                }

                child.close();
                category.setChildBeans(subCategoryList);
                categoryList.add(category);
            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();

        }
        // Closes the shared connection after success or error. The next query reopens it.
        close();
        return  categoryList;
    }


    /**
     * Returns null if the query throws. The caller must close the returned cursor.
     */
    public Cursor getChildCursor(String pid){

        Cursor cursor=null;
        try {
            SQLiteDatabase db=openDatabase();
            cursor=db.rawQuery("select pid,sid,name from sort where level= 2 and pid=?", new String[]{pid});
        }catch (Exception e){
            e.printStackTrace();
        }

        return  cursor;
    }

    /**
     * Reads the first route row with the given sid. rid goes to code, sid to level, the decoded
     * content to summary and publish to remark. A DrugNote is returned in every case, with default
     * fields when no row matches or the query fails.
     */
    public DrugNote getChineseDiagnosisDetials(String sid) {
        String url;
        SQLiteDatabase sqLiteDatabase;
        Cursor cursor = null;
        DrugNote tcmSymptoms = new DrugNote();

        try {
            url = "select * from route where sid=?";
            sqLiteDatabase = openDatabase();
            cursor = sqLiteDatabase.rawQuery(url, new String[]{sid});
            if (cursor.moveToFirst()) {
                tcmSymptoms.code=cursor.getInt(cursor.getColumnIndex("rid"));
                tcmSymptoms.level=cursor.getInt(cursor.getColumnIndex("sid"));
                tcmSymptoms.title = cursor.getString(cursor.getColumnIndex("title"));
                tcmSymptoms.summary= DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("content")));
                tcmSymptoms.remark = cursor.getString(cursor.getColumnIndex("publish"));


            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return tcmSymptoms;
    }

    /**
     * Uses the same field mapping as getChineseDiagnosisDetials. With a single matching row both
     * methods return the same values; they differ only when several rows share the sid.
     */
    public DrugNote getFromDetials(String sid) {

        String url;
        SQLiteDatabase sqLiteDatabase;
        Cursor cursor = null;
        DrugNote TCMFromBean = new DrugNote();
        try {
            url = "select * from route where sid=?";
            sqLiteDatabase = openDatabase();
            cursor = sqLiteDatabase.rawQuery(url, new String[]{sid});
            // takes the last matching row
            if (cursor.moveToLast()) {
                TCMFromBean.code=cursor.getInt(cursor.getColumnIndex("rid"));
                TCMFromBean.level=cursor.getInt(cursor.getColumnIndex("sid"));
                TCMFromBean.title = cursor.getString(cursor.getColumnIndex("title"));
                TCMFromBean.summary= DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("content")));
                TCMFromBean.remark = cursor.getString(cursor.getColumnIndex("publish"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();

                }
            }
        }

        return TCMFromBean;
    }

    /**
     * Closes only an open connection. The instance stays usable because openDatabase reopens the
     * connection on demand.
     */
    public void close(){

        if (database!=null&&database.isOpen()){
            database.close();
        }
    }
}
