/*
 * Wraps a SQLiteOpenHelper with the table-wide operations the DAOs share. These are getting a
 * readable or writable handle, deleting every row, reading every row through a caller-supplied
 * RowMapper, writing every row into a JSON array file, and counting rows. Callers decide how a row
 * becomes a value, while this class opens and closes the cursors and files. No operation takes a
 * where clause, so each one acts on the whole table.
 */
package com.ixvivel.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONWriter;
import com.ixvivel.agent.core.PathConfig;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class DbOperator {
    protected SQLiteOpenHelper helper;

    public DbOperator(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * true gives the writable database and false the readable one; both come from the same helper.
     */
    public SQLiteDatabase getDb(boolean tag) {
        return tag ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    /**
     * Turns the cursor's current row into a value; the DAO mappers read the info column as a
     * String.
     */
    public interface RowMapper<T> {
        public T mapRow(Cursor cursor, int rowNum);
    }

    public int deleteAllData(String tableName) {
        // A null where clause removes every row; the result is whatever SQLiteDatabase.delete
        // reports.
        return getDb(true).delete(tableName, null, null);
    }

    public <T> List<T> selectForAll(RowMapper<T> rowMapper, String tablename, String[] columns) {
        List<T> rs = new ArrayList<T>();
        Cursor c = getDb(false).query(tablename, columns, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // Rows whose mapper result is null are left out, so the list can be shorter than
                // the table; rowNum is passed as 1 for every row.
                if (null != rowMapper.mapRow(c, 1)) {
                    rs.add(rowMapper.mapRow(c, 1));
                }
            }
        } finally {
            // Closing in finally releases the cursor even if a mapper throws.
            c.close();
        }
        return rs;
    }

    public File selectAllToFile(RowMapper<String> rowMapper, String tablename, String[] columns) {
        JSONWriter jsonWriter = null;
        Cursor c = null;
        File file = new File(PathConfig.metricDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File fileName = null;
        try {
            // Output goes to metricDir/<table>.log and replaces any earlier file; for example
            // t_event_info becomes t_event_info.log.
            fileName = new File(file, tablename + ".log");
            jsonWriter = new JSONWriter(new FileWriter(fileName));
            // An empty table produces just an empty JSON array.
            jsonWriter.startArray();
            c = getDb(false).query(tablename, columns, null, null, null, null, null, null);
            while (c.moveToNext()) {
                String rowMapperResult = rowMapper.mapRow(c, 1);
                // Null or empty values are skipped. Every other value must parse as a JSON object,
                // and a parse exception ends the export through the catch below.
                if (!TextUtils.isEmpty(rowMapperResult)) {
                    jsonWriter.writeObject(JSON.parseObject(rowMapperResult));
                }
            }
            jsonWriter.endArray();
        } catch (Exception | OutOfMemoryError e) {
            Log.e("SampleAgent", "--------try catch print--------");
            e.printStackTrace();
        } finally {
            try {
                if (jsonWriter != null) {
                    jsonWriter.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception | OutOfMemoryError e) {
                Log.e("SampleAgent", "--------try catch print--------");
                e.printStackTrace();
            }
        }
        // The file reference is returned whether or not the export completed, so the return value
        // alone does not show success.
        return fileName;
    }

    public int count(String tableName) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getDb(false).query(tableName, null, null, null, null, null, null, null);
            if (null != cursor) {
                // getCount on a query over all rows gives the table size; any exception leaves
                // count at 0.
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

}
