/*
 * Exercises BaseDao on a table created through the DatabaseManager helper. Three rows are
 * inserted, read by field with ordering, updated by key, and removed through each delete method,
 * and the test checks the counts those methods return.
 */
package com.ixvivel.libs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    private static final String TABLE = "t_clinic_fast_reply";

    @After
    public void tearDown() {
        // Closes the shared database so the next test opens it again.
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /** 应用自己的表：经 DatabaseManager 的库建表，BaseDao 写入、按字段查询/更新/删除 */
    @Test
    public void appTableRowsAreWrittenQueriedUpdatedAndDeleted() {
        // id is given as the key column that updateByKeyId, isExistsById and deleteById match on.
        BaseDao dao = new BaseDao(DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getSQLiteOpenHelper(), "id");
        dao.getDb(true).execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY, content TEXT, account TEXT)");
        insert(dao, "1", "请按时服药", "doc1");
        insert(dao, "2", "请复诊", "doc1");
        insert(dao, "3", "多喝水", "doc2");

        BaseDao.RowMapper<String> content = new BaseDao.RowMapper<String>() {
            @Override
            public String mapRow(Cursor rs, int rowNum) {
                return rs.getString(rs.getColumnIndex("content"));
            }
        };
        // Ordering by id puts row 1 before row 2.
        List<String> doc1 = dao.selectForList(content, TABLE, null, "account=?", new String[] { "doc1" }, null, null, "id", null);
        assertEquals(Arrays.asList("请按时服药", "请复诊"), doc1);
        assertTrue(dao.isExistsById(TABLE, "3"));

        ContentValues values = new ContentValues();
        values.put("content", "请一周后复诊");
        // Returns the number of rows changed.
        assertEquals(1, dao.updateByKeyId(TABLE, "2", values));
        assertEquals("请一周后复诊", dao.selectForObject(content, TABLE, null, "id=?", new String[] { "2" }, null, null, null, null));

        assertEquals(1, dao.deleteByFields(TABLE, new String[] { "id", "account" }, new String[] { "1", "doc1" }));
        // The fields must all match together, so id 3 with account doc1 matches no row.
        assertEquals(0, dao.deleteByFields(TABLE, new String[] { "id", "account" }, new String[] { "3", "doc1" }));
        // Row 1 is already gone, so account doc1 removes one row and deleteById one more: 1 + 1 =
        // 2.
        assertEquals(2, dao.deleteByField(TABLE, "account", "doc1") + dao.deleteById(TABLE, "3"));
        assertFalse(dao.isExistByField(TABLE, "account", "doc2"));
        // An empty field list returns -10 rather than a row count.
        assertEquals(-10, dao.deleteByFields(TABLE, new String[0], new String[0]));
    }

    private static void insert(BaseDao dao, String id, String content, String account) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("content", content);
        values.put("account", account);
        dao.getDb(true).insert(TABLE, null, values);
    }
}
