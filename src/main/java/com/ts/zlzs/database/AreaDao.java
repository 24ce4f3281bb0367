/*
 * Stores parent-linked regions in the t_area table of the shared SQLite database and reads them
 * back as Region objects. A single lazily created instance wraps the database helper and runs the
 * table's create statement once, in its constructor. Writes build REPLACE statements from literal
 * values, with quotes doubled by escapeSql. Reads run built SQL, turn each row into a Region
 * through readArea, and mostly copy the full name into an empty short name. getProviceCity also
 * nests level-2 rows under their level-1 parent.
 */
package com.ts.zlzs.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixvivel.libs.database.BaseDao;
import com.ixvivel.libs.database.DatabaseManager;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.data.Region;

import java.util.ArrayList;
import java.util.List;

public class AreaDao {

    private static AreaDao instance = null;
    private BaseDao dbHelper;
    /**
     * Shared by the timed methods: each call overwrites it before logging its own elapsed time, so
     * it holds only the latest start.
     */
    long startTime;

    private AreaDao(Context context) {
        dbHelper = new BaseDao(DatabaseManager.getInstance(context).getSQLiteOpenHelper());
        // Runs on first use, before any query, so later methods can assume the table exists.
        dbHelper.getDb(true).execSQL(TableSchemas.AreaTable.getCreateSQL());
    }

    public static AreaDao getInstance(Context context) {
        // The context from the first call builds the instance; contexts passed to later calls are
        // ignored.
        if (instance == null) {
            instance = new AreaDao(context);
        }
        return instance;
    }

    public boolean checkTableExist() {
        String sql = "select count(*) from t_area";

        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);

        int count = 0;

        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        Logger.i("count = " + count);
        // True only for two or more rows; a table holding exactly one row counts as not ready, the
        // same as an empty one.
        return count > 1 ? true : false;
    }

    /**
     * 增加或更新一条地区数据
     *
     * @param region
     */
    public void addorUpdateUser(Region region) {
        startTime = System.currentTimeMillis();
        // SQLite's REPLACE deletes any existing row that clashes on a unique key before inserting,
        // so a repeated region overwrites rather than duplicates.
        String sql = "replace into t_area (" + TableSchemas.AreaTable.getColumns() + ")";
        // Every value, numbers included, is written as a quoted literal in column order id, pid,
        // name, level, short name, the order readArea expects back.
        String cc = " select '" + region.getId() +
                "','" + region.getPid() +
                "','" + escapeSql(region.getName()) +
                "','" + region.getLevel() +
                "','" + escapeSql(region.getShort_name()) +
                "'";
        dbHelper.getDb(true).execSQL(sql + cc);

        Logger.i("插入一行数据耗时：" + (System.currentTimeMillis() - startTime));
    }

    /**
     * 批量增加或更新地区数据，语句超过10000字符时分批执行
     *
     * @param regions
     */
    public void addorUpdateUsers(List<Region> regions) {
        startTime = System.currentTimeMillis();
        String sql = "replace into t_area (" + TableSchemas.AreaTable.getColumns() + ")";
        String cc = "";
        for (Region i : regions) {
            // The first row starts with select and later rows with union select, so one statement
            // carries many rows; UNION also drops rows that are exact duplicates within a batch.
            cc += (cc.length() == 0 ? " select '" : " union select '") +
                    i.getId() + "','" + i.getPid() + "','" + escapeSql(i.getName()) +
                    "','" + i.getLevel() + "','" + escapeSql(i.getShort_name()) + "'";
            // Caps each statement near 10000 characters: with rows of about 50 characters, roughly
            // 200 rows go per execSQL, then the buffer restarts empty.
            if (cc.length() > 10000) {
                dbHelper.getDb(true).execSQL(sql + cc);
                cc = "";
            }
        }
        // Flushes the remainder; an empty list builds nothing and executes no statement.
        if (cc.length() > 0) {
            dbHelper.getDb(true).execSQL(sql + cc);
        }

        Logger.i("插入全部数据耗时：" + (System.currentTimeMillis() - startTime));
    }


    public List<Region> getProvinces() {
        startTime = System.currentTimeMillis();

        String sql = "select " + TableSchemas.AreaTable.getColumns()
                + " from t_area where pid=0 order by id" + " asc";
        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);

        List<Region> list;

        if (cursor == null) {
            list = new ArrayList<Region>();
        } else {
            list = new ArrayList<Region>(cursor.getCount());
            while (cursor.moveToNext()) {
                Region item = readArea(cursor);
                // An empty or null short name falls back to the full name, so callers can always
                // display getShort_name.
                if (TextUtils.isEmpty(item.getShort_name())) {
                    item.setShort_name(item.getName());
                }
                list.add(item);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
            Logger.i("查询耗时：" + (System.currentTimeMillis() - startTime));
        }

        return list;
    }

    /**
     * Returns the direct children of Pid, sorted by id; an unknown Pid gives an empty list.
     */
    public List<Region> getCity(int Pid) {
        String str = " where pid=" + Pid;
        String sql = "select " + TableSchemas.AreaTable.getColumns()
                + " from t_area"
                + str
                + " order by id"
                + " asc";
        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);

        List<Region> list;
        if (cursor == null) {
            list = new ArrayList<Region>();
        } else {
            list = new ArrayList<Region>(cursor.getCount());

            while (cursor.moveToNext()) {
                Region item = readArea(cursor);
                if (TextUtils.isEmpty(item.getShort_name())) {
                    item.setShort_name(item.getName());
                }
                list.add(item);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Same query as getCity: any rows whose pid equals Pid, whatever their level.
     */
    public List<Region> getDistrict(int Pid) {
        String str = " where pid=" + Pid;
        String sql = "select " + TableSchemas.AreaTable.getColumns()
                + " from t_area"
                + str
                + " order by id"
                + " asc";
        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);

        List<Region> list;
        if (cursor == null) {
            list = new ArrayList<Region>();
        } else {
            list = new ArrayList<Region>(cursor.getCount());

            while (cursor.moveToNext()) {
                Region item = readArea(cursor);
                if (TextUtils.isEmpty(item.getShort_name())) {
                    item.setShort_name(item.getName());
                }
                list.add(item);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    public List<Region> getProviceCity() {
        startTime = System.currentTimeMillis();

        // Only levels 1 and 2 are read, ordered by the computed id+pid column; grouping below
        // needs each parent row to arrive before its children.
        String sql = "select " + TableSchemas.AreaTable.getColumns() + ",id+pid as cc from t_area where level<3" + " order by cc asc";
        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);

        List<Region> list;

        if (cursor == null) {
            list = new ArrayList<Region>();
        } else {
            Logger.i("查询耗时：" + (System.currentTimeMillis() - startTime));
            list = new ArrayList<Region>();

            while (cursor.moveToNext()) {
                Region item = readArea(cursor);
                if (TextUtils.isEmpty(item.getShort_name())) {
                    item.setShort_name(item.getName());
                }
                if (item.getLevel() == 1)
                    list.add(item);
                else if (item.getLevel() == 2) {
                    // findInList returns null when no level-1 row with this id has been added yet,
                    // and the following access needs a non-null parent.
                    Region father = findInList(list, item.getPid());
                    if (father.children == null)
                        father.children = new ArrayList<Region>();
                    father.children.add(item);
                }
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }

            Logger.i("总耗时：" + (System.currentTimeMillis() - startTime));
        }

        return list;
    }

    /**
     * Returns null when no top-level row matches, an empty Region only when the cursor itself is
     * null, and the last row if several match.
     */
    public Region getProvinceById(String id) {
        Region item = null;

        String sql = "select " + TableSchemas.AreaTable.getColumns() + " from t_area where pid =" + "0" + "  and id = '" + escapeSql(id) + "'";
        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);
        if (cursor == null) {
            item = new Region();
        } else {
            while (cursor.moveToNext()) {
                item = readArea(cursor);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return item;
    }

    public Region getCityById(String id) {
        Region item = null;
        // Matches only level-2 rows, so a province or deeper id returns null.
        String sql = "select " + TableSchemas.AreaTable.getColumns() + " from t_area where level =" + "2" + "  and id = '" + escapeSql(id) + "'";
        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);
        if (cursor == null) {
            item = new Region();
        } else {
            while (cursor.moveToNext()) {
                item = readArea(cursor);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return item;
    }

    private Region findInList(List<Region> province, int id) {
        for (Region p : province) {
            if (p.getId() == id)
                return p;
        }
        return null;
    }

    public Region getDistrictById(String id) {
        Region item = null;
        // No level or parent filter: any row with this id is returned.
        String sql = "select " + TableSchemas.AreaTable.getColumns() + " from t_area where id = '" + escapeSql(id) + "'";
        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);
        if (cursor == null) {
            item = new Region();
        } else {
            while (cursor.moveToNext()) {
                item = readArea(cursor);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Reads by position, so it depends on getColumns listing id, pid, name, level, short name in
     * that order.
     */
    private Region readArea(Cursor cursor) {
        Region area = new Region();
        area.setId(cursor.getInt(0));
        area.setPid(cursor.getInt(1));
        area.setName(cursor.getString(2));
        area.setLevel(cursor.getInt(3));
        area.setShort_name(cursor.getString(4));

        Logger.d("name=" + area.getName()
                + "  id=" + area.getId()
                + "  pid=" + area.getPid()
                + "  level=" + area.getLevel()
                + "   short=" + area.getShort_name());
        return area;
    }

    // 转义单引号，避免拼接SQL时被注入
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
}
