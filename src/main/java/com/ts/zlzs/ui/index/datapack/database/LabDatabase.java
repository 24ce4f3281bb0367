/*
 * Reads a laboratory-test database file through one shared SQLiteDatabase held by a lazily created
 * singleton. openDatabase reopens the connection whenever it is null or closed, so every query
 * method still works after close(). getGroupCursor builds a two-level category tree from the sort
 * table by calling getChildCursor once per group. getList and getMedicateCursorForSearch turn
 * laboratory rows into DrugEntry items, and getChineseDiagnosisDetials loads one entry's full
 * record. Exceptions are printed and swallowed, so callers get empty or partial results, or null
 * from getChildCursor, instead of errors.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvivel.libs.codec.DataDecoder;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.drug.LabDetail;
import com.ts.zlzs.drug.SubCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：化验
 */
public class LabDatabase {
    /**
     * Connection shared by every method of the instance; openDatabase opens it on demand, and
     * getGroupCursor and getList shut it through close() before returning.
     */
    private SQLiteDatabase database;
    private static LabDatabase instance;


    private LabDatabase() {
    }

    /**
     * Creates the single instance on first use; the null check is repeated under the class lock so
     * two threads racing on the first call end up with the same object.
     */
    public static LabDatabase getInstance() {
        if (instance == null) {
            synchronized (LabDatabase.class) {
                if (instance == null) {
                    instance = new LabDatabase();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase openDatabase() {
        try {
            // Reopens when the field is null or an earlier close() shut it. openOrCreateDatabase
            // creates an empty file if none exists at the path; on failure the stack trace is
            // printed and the old, possibly null, field is returned.
            if (database == null || !database.isOpen()) {

                database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(9)),null);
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

        try {
            SQLiteDatabase db = openDatabase();
            Cursor groupCur = db.rawQuery("select pid,sid,name from sort where " + " level=?", new String[]{1 + ""});
            int i = 0;
            while (groupCur.moveToNext()) {
                Category groupBean = new Category();
                List<SubCategory> childBeans = new ArrayList<SubCategory>();
                int groupSid = groupCur.getInt(groupCur.getColumnIndex("sid"));
                groupBean.setSid(groupSid);
                // The pid is not read from the row but set to the group's 1-based position in the
                // result: the third level-1 row gets pid 3, and its children are then looked up
                // with pid "3".
                groupBean.setPid(i + 1);
                i++;
                String name = groupCur.getString(groupCur.getColumnIndex("name"));

                groupBean.setName(name);

                // Each child cursor runs on the same connection and is closed before the next
                // group is read, so at most one child cursor is open at a time.
                Cursor childCur = getChildCursor(groupBean.getPid() + "");
                while (childCur.moveToNext()) {
                    SubCategory childBean = new SubCategory();
                    String childName = childCur.getString(groupCur.getColumnIndex("name"));
                    int childSid = childCur.getInt(childCur.getColumnIndex("sid"));

                    childBean.setName(childName);
                    childBean.setSid(childSid);
                    childBeans.add(childBean);
                }
                childCur.close();

                groupBean.setChildBeans(childBeans);
                groupCursor.add(groupBean);
            }
            groupCur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed query, so the shared connection is left shut; the next call
        // reopens it through openDatabase.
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
        // Returns an open cursor over the level-2 rows whose pid equals the argument, or null if
        // the query threw; the caller must close it, and the connection stays open.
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
     * Returns the entries of one sort id in the order SQLite yields them, skipping rows whose
     * cname is null or empty; the row's lid is stored in the DrugEntry mid field.
     */
    public List<DrugEntry> getList(String sid) {
        Cursor cursor = null;
        List<DrugEntry> medicineList = new ArrayList<DrugEntry>();
        try {
            SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery("select lid,sid,cname from laboratory where sid=?", new String[]{sid});

            while (cursor.moveToNext()) {
                String itemname = cursor.getString(cursor.getColumnIndex("cname"));
                if (TextUtils.isEmpty(itemname))
                    continue;
                DrugEntry bean = new DrugEntry();
                bean.setName(itemname);
                bean.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                bean.setMid(cursor.getInt(cursor.getColumnIndex("lid")));
                medicineList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        return medicineList;
    }


    /**
     * Loads all columns for the lid; if several rows match, each pass overwrites the fields so the
     * last row wins, and with no match the LabDetail keeps its default values. Text sections go
     * through DataDecoder.decodeValue while ids and names are stored as read; the connection stays
     * open.
     */
    public LabDetail getChineseDiagnosisDetials(String lid) {
        Cursor cursor = null;
        LabDetail detial = new LabDetail();
        try {
            SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery("select * from laboratory where lid=?", new String[]{lid});
            while (cursor.moveToNext()) {
                detial.lid = cursor.getInt(cursor.getColumnIndex("lid"));
                detial.sid = cursor.getInt(cursor.getColumnIndex("sid"));
                detial.chineseName = cursor.getString(cursor.getColumnIndex("cname"));
                detial.englishName = cursor.getString(cursor.getColumnIndex("ename"));
                detial.othername = cursor.getString(cursor.getColumnIndex("othername"));
                detial.introduction = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("introduction")));
                detial.principle = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("principle")));
                detial.reagents = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("reagents")));
                detial.operation = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("operation")));
                detial.normalValue = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("normal")));
                detial.clinicalSignificance = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("clinical")));
                detial.contents = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("contents")));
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
     * Wraps the keyword in % for both LIKE parameters, so it matches anywhere in cname or
     * othername; % or _ in the keyword act as wildcards, and a null keyword becomes the literal
     * text "null".
     */
    public List<DrugEntry> getMedicateCursorForSearch(String keyword) {
        Cursor cursor = null;
        List<DrugEntry> medicineList = new ArrayList<DrugEntry>();

        try {
            SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery("select lid,sid,cname from laboratory where cname like ?" +
                    " or othername like ?", new String[]{"%" + keyword + "%", "%" + keyword + "%"});

            while (cursor.moveToNext()) {
                String itemname = cursor.getString(cursor.getColumnIndex("cname"));
                if (TextUtils.isEmpty(itemname))
                    continue;
                DrugEntry bean = new DrugEntry();
                bean.setName(itemname);
                bean.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                bean.setMid(cursor.getInt(cursor.getColumnIndex("lid")));
                medicineList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return medicineList;
    }

    /**
     * 关闭资源
     */
    public void close() {
        // Closes only an open connection, so calling it twice does nothing extra; any later query
        // reopens the file.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

}
