/*
 * Reads surgical procedure data from a SQLite file whose path comes from
 * StorageUtils.getDBPath(10), using one lazily created shared instance and connection.
 * openDatabase reopens the connection whenever it is null or closed. getSortList and getList close
 * the connection when they finish, while the detail and search methods leave it open. getSortList
 * builds a category tree from the sort table. getList and the search method return name and oid
 * pairs from the operation table, and getChineseDiagnosisDetials fills one Procedure with decoded
 * text.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ts.zlzs.drug.Procedure;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.drug.SubCategory;
import com.ts.zlzs.download.StorageUtils;
import com.ixvivel.libs.codec.DataDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OperationDatabase {
    private static OperationDatabase instance;
    private SQLiteDatabase database;

    private OperationDatabase(){}

    public static OperationDatabase getInstance(){

        if (instance==null){

            synchronized (OperationDatabase.class){
                if (instance==null){
                    instance=new OperationDatabase();
                }
            }
        }

        return  instance;
    }

    /**
     * If opening throws, the exception is printed and the previous field value is returned, which
     * may be null. The caller's query then fails inside its own try block.
     */
    private SQLiteDatabase openDatabase() {
        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(10)), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return database;
    }

    /**
     * Level-1 sort rows become categories whose pids are counted from 82 in read order, and each
     * category's children are fetched with that pid. For example, the fourth row read gets pid 85,
     * and its children are the level-2 rows with pid 85. The sid of the level-1 row is stored
     * separately and plays no part in that lookup.
     */
    public List<Category> getSortList(){

        int i=0;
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
                // group ids are assigned sequentially starting at 82
                category.setPid(82+(i++));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                Cursor child=getChildCursor(category.getPid()+"");
                while (child.moveToNext()){
                    subCategory=new SubCategory();
                    subCategory.setName(child.getString(cursor.getColumnIndex("name")));
                    subCategory.setSid(child.getInt(child.getColumnIndex("sid")));
                    subCategoryList.add(subCategory);
                }
                // Each child cursor is closed after its group, so child cursors do not pile up
                // across the loop.
                child.close();

                category.setChildBeans(subCategoryList);
                categoryList.add(category);
            }
            cursor.close();


        }catch (Exception e){

            e.printStackTrace();
        }
        // Runs after success or error, leaving the shared connection closed until the next
        // openDatabase call.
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
     * Returns every operation under sub-category sid in table order and skips rows with an empty
     * name. The oid is stored through setMid.
     */
    public List<DrugEntry> getList(String sid){

        List<DrugEntry> nameList=new ArrayList<DrugEntry>();
        DrugEntry bean;
        String url="select oid,sid,name from operation where sid=?";
        try{
            Cursor cursor=openDatabase().rawQuery(url, new String[]{sid});
            while(cursor.moveToNext()){
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("name")))) {
                    bean = new DrugEntry();
                    bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                    bean.setMid(cursor.getInt(cursor.getColumnIndex("oid")));
                    nameList.add(bean);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        close();
        return nameList;
    }


    /**
     * Each matching row overwrites the fields, so when several rows share an oid the last one
     * wins. A Procedure is returned in every case: when nothing matches or the query fails, its
     * fields keep their defaults.
     */
    public Procedure getChineseDiagnosisDetials(String oid) {
        String url;
        SQLiteDatabase sqLiteDatabase;
        Cursor cursor = null;

        Procedure surgeryDetailBean = new Procedure();
        try {
            url = "select * from operation where oid=?";
            sqLiteDatabase = openDatabase();
            cursor = sqLiteDatabase.rawQuery(url, new String[]{oid});
            while (cursor.moveToNext()) {

                surgeryDetailBean.oid = cursor.getInt(cursor.getColumnIndex("oid"));
                surgeryDetailBean.sid = cursor.getInt(cursor.getColumnIndex("sid"));
                surgeryDetailBean.name = cursor.getString(cursor.getColumnIndex("name"));
                //简介
                surgeryDetailBean.outline = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("outline")));


                //适应症
                surgeryDetailBean.attending = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("attending")));
                //禁忌症
                surgeryDetailBean.taboo = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("taboo")));
                //操作步骤
                surgeryDetailBean.step = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("step")));
                //注意事项
                surgeryDetailBean.notes = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("notes")));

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
        return surgeryDetailBean;

    }

    /**
     * Matches on name only, as a substring: the keyword "ab" becomes %ab%. No ORDER BY is given,
     * so rows come in whatever order SQLite yields them. Empty names are skipped, and the cursor
     * is closed in finally.
     */
    public List<DrugEntry> getMedicateCursorForSearch(String keyword){
        Cursor cursor = null;
        List<DrugEntry> nameList;
        nameList = new ArrayList<DrugEntry>();

        DrugEntry bean;
        try {
            SQLiteDatabase db =openDatabase();
            String  url = "select oid,sid,name from operation where name like ?";
            cursor = db.rawQuery(url, new String[]{"%" + keyword + "%"});
            while (cursor.moveToNext()) {
                if( !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("name")))) {
                    bean = new DrugEntry();
                    String itemname = cursor.getString(cursor.getColumnIndex("name"));
                    bean.setName(itemname);
                    bean.setMid(cursor.getInt(cursor.getColumnIndex("oid")));
                    nameList.add(bean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
        }
        return nameList;
    }
    /**
     * Closes only an open connection. openDatabase reopens it on the next query.
     */
    public void close(){

        if (database!=null&&database.isOpen()){
            database.close();
        }
    }
}
