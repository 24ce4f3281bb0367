/*
 * Reads route records from the database file at StorageUtils.getDBPath(8) through one shared
 * SQLiteDatabase held by a singleton and reopened whenever it is null or closed. getGroupCursor
 * builds a two-level category tree from the sort table with one getChildCursor query per group.
 * The two detail methods return the first or the last route row of a sort id as a DrugNote.
 * Exceptions are printed and swallowed, so callers get empty or partial results instead of errors.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvivel.libs.codec.DataDecoder;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.drug.DrugNote;
import com.ts.zlzs.drug.SubCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：route 表数据库操作
 */
public class RouteDatabase {
    /**
     * Shared connection; getGroupCursor closes it before returning, while both detail readers
     * leave it open.
     */
    private SQLiteDatabase database;
    private static RouteDatabase instance;


    private RouteDatabase() {
    }

    public static RouteDatabase getInstance() {
        if (instance == null) {
            synchronized (RouteDatabase.class) {
                if (instance == null) {
                    instance = new RouteDatabase();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase openDatabase() {
        try {
            // Reopens after close(); openOrCreateDatabase creates an empty file if the path has
            // none, and on failure the possibly null field is returned.
            if (database == null || !database.isOpen()) {

                database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(8)),null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return database;
    }

    /**
     * 获取父节点列表
     *
     * @return 所有父节点的列表
     */
    public List<Category> getGroupCursor() {
        List<Category> groupCursor = new ArrayList<Category>();
        Cursor groupCur = null;
        try {
            SQLiteDatabase db = openDatabase();
            groupCur = db.rawQuery("select pid,sid,name from sort where " + " level=?", new String[]{1 + ""});

            while (groupCur.moveToNext()) {
                Category groupBean = new Category();
                List<SubCategory> childBeans = new ArrayList<SubCategory>();
                int groupSid = groupCur.getInt(groupCur.getColumnIndex("sid"));
                groupBean.setSid(groupSid);
                // The group's own sid doubles as its pid, so its children are the level-2 rows
                // whose pid equals the parent's sid; the selected pid column of the group row is
                // not used.
                groupBean.setPid(groupCur.getInt(groupCur.getColumnIndex("sid")));
                String name = groupCur.getString(groupCur.getColumnIndex("name"));
                groupBean.setName(name);

                Cursor childCur = getChildCursor(groupBean.getPid() + "");
                while (childCur.moveToNext()) {
                    SubCategory childBean = new SubCategory();
                    String childName = childCur.getString(groupCur.getColumnIndex("name"));
                    int childSid = childCur.getInt(childCur.getColumnIndex("sid"));

                    childBean.setName(childName);
                    childBean.setSid(childSid);
                    childBeans.add(childBean);
                }
                // Each child cursor is closed before the next group's query runs on the same
                // connection.
                childCur.close();

                groupBean.setChildBeans(childBeans);
                groupCursor.add(groupBean);
            }
            groupCur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the connection even after a failed query; the next call reopens it.
        close();
        return groupCursor;
    }

    /**
     * 获取子节点列表
     *
     * @param pid 父节点
     * @return 所有子节点的列表
     */
    public Cursor getChildCursor(String pid) {
        // Returns an open cursor over the level-2 rows under pid, or null if the query threw; the
        // caller must close it.
        Cursor cur = null;
        try {
            SQLiteDatabase db = openDatabase();
            cur = db.rawQuery("select pid,sid,name from sort where level= 2 and pid=?", new String[]{pid});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cur;
    }

    /**
     * 详情
     */
    public DrugNote getChineseDiagnosisDetials(String sid) {
        // Only the first matching row is read: rid goes to code, sid to level, decoded content to
        // summary and publish to remark as read. With no match the DrugNote keeps its default
        // values.
        Cursor cursor = null;
        DrugNote detial = new DrugNote();
        try {
            SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery("select * from route where sid=?", new String[]{sid});
            if (cursor.moveToFirst()) {

                detial.code = cursor.getInt(cursor.getColumnIndex("rid"));
                detial.level = cursor.getInt(cursor.getColumnIndex("sid"));
                detial.title = cursor.getString(cursor.getColumnIndex("title"));
                detial.summary = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("content")));
                detial.remark = cursor.getString(cursor.getColumnIndex("publish"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return detial;
    }


    /**
     * 该分类下最后一条记录的详情
     */
    public DrugNote getFromDetials(String sid) {
        // Uses the same mapping but moveToLast reads the final row in the order SQLite returns,
        // since the query has no ORDER BY; with a single match it gives the same result as
        // getChineseDiagnosisDetials.
        Cursor cursor = null;
        DrugNote detial = new DrugNote();
        try {
            SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery("select * from route where sid=?", new String[]{sid});
            if (cursor.moveToLast()) {

                detial.code = cursor.getInt(cursor.getColumnIndex("rid"));
                detial.level = cursor.getInt(cursor.getColumnIndex("sid"));
                detial.title = cursor.getString(cursor.getColumnIndex("title"));
                detial.summary = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("content")));
                detial.remark = cursor.getString(cursor.getColumnIndex("publish"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return detial;
    }



    /**
     * 关闭资源
     */
    public void close() {
        // Closes only an open connection; any later query reopens the file.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

}
