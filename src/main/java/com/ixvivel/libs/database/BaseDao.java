/*
 * Wraps an SQLiteOpenHelper with generic delete, update, existence and query helpers that take the
 * table name on each call, so one instance can serve several tables. Each operation opens its
 * database through getDb: writable for changes, readable for queries. WHERE clauses are built from
 * column=? placeholders, with the values passed as bound arguments. The primaryKey field feeds
 * every ById and KeyId method. Query results are turned into objects by a caller-supplied
 * RowMapper while the cursor is still open.
 */
package com.ixvivel.libs.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作Dao的基类，其他具体的表Dao继承此类，并实现具体业务。子类和类体最好都加上final
 */
public class BaseDao {
    protected SQLiteOpenHelper helper;
    /**
     * Column used by deleteById, updateByKeyId and isExistsById; changing it affects all three on
     * this instance.
     */
    protected String primaryKey = "_id";

    public BaseDao(SQLiteOpenHelper helper) {
	this.helper = helper;
    }

    /**
     * @param helper 数据库管理
     * @param primaryKey SQLite主键，默认为_id，可以自行指定
     */
    public BaseDao(SQLiteOpenHelper helper, String primaryKey) {
	// Delegates to the one-argument constructor first, so the helper is set before the key
	// overrides the default.
	this(helper);
	this.setPrimaryKey(primaryKey);
    }

    public void setPrimaryKey(String key) {
	this.primaryKey = key;
    }

    public String getPrimaryKey() {
	return this.primaryKey;
    }

    public SQLiteDatabase getDb(boolean isWrite) {
	return isWrite ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    /**
     * 根据字段删除数据
     * 
     * @param table
     *            表名
     * @param key
     *            查找匹配的字段(主键)
     * @param value
     *            查找匹配的字段返回值
     * @return 删除的行数
     */
    public int deleteByField(String table, String key, String value) {
	return getDb(true).delete(table, key + "=?", new String[] { value });
    }

    /**
     * 删除整个表的数据
     * 
     * @param table
     *            表名
     * @return 删除的行数
     */
    public int deleteAllData(String table) {
	return getDb(true).delete(table, null, null);
    }

    /**
     * 根据查找多个匹配的字段删除数据 如：deleteByFields(table, new String[]{"id", "name"}, new
     * String[]{"100", "202"});
     * 
     * @return 删除的行数，没有字段时返回-10
     */
    public int deleteByFields(String table, String[] keys, String[] values) {
	// An empty key array returns -10 without opening the database, so callers can tell it apart
	// from zero rows deleted.
	if (keys.length <= 0) {
	    return -10;
	}
	StringBuilder whereClause = new StringBuilder();
	for (int i = 0; i < keys.length; i++) {
	    whereClause.append(keys[i] + "=?");
	    whereClause.append(" and ");
	}
	int length = whereClause.toString().length();
	// Drops the trailing " and " (five characters). For example, keys {"id","name"} first build
	// "id=? and name=? and ", which becomes "id=? and name=?", with values bound in the same
	// order.
	whereClause.delete(length - 5, length);
	return getDb(true).delete(table, whereClause.toString(), values);
    }

    public int deleteById(String table, String idValue) {
	return deleteByField(table, primaryKey, idValue);
    }

    public int updateByKeyId(String table, String keyValue, ContentValues contentValues) {
	// Only rows whose primaryKey column equals keyValue are changed; the result is the count of
	// updated rows.
	return getDb(true).update(table, contentValues, primaryKey + "=?", new String[] { keyValue });
    }

    public int updateByField(String table, String key, String value, ContentValues contentValues) {
	return getDb(true).update(table, contentValues, key + "=?", new String[] { value });
    }

    public boolean isExistBySQL(String sql, String[] args) {
	boolean isExist = false;
	Cursor c = getDb(false).rawQuery(sql, args);
	try {
	    // Reads column 0 of the first row as an int, so the SQL should select a count or similar
	    // number; an empty result gives false.
	    if (c.moveToFirst() && c.getInt(0) > 0) {
		isExist = true;
	    }
	} finally {
	    c.close();
	}
	return isExist;
    }

    /**
     * 按条件查询是否存在数据
     * 
     * @param table
     * @param key
     * @param value
     */
    public boolean isExistByField(String table, String key, String value) {
	StringBuilder sql = new StringBuilder();
	// For table "user" and key "name" this builds SELECT COUNT(*) FROM user WHERE name =?, with
	// value bound to the placeholder.
	sql.append("SELECT COUNT(*) FROM ").append(table).append(" WHERE ").append(key).append(" =?");
	return isExistBySQL(sql.toString(), new String[] { value });
    }

    public boolean isExistsById(String table, String idValue) {
	return isExistByField(table, primaryKey, idValue);
    }

    /**
     * 取得结果集，返回第一行映射出的对象
     * 
     * @param mapper
     *            行映射
     * @param table
     *            表名
     * @param columns
     *            查询字段
     * @param selection
     *            查询限制条件——键
     * @param selectionArgs
     *            查询限制条件——值
     * @return 没有结果时返回null
     */
    public <T> T selectForObject(RowMapper<T> mapper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
	Cursor c = getDb(false).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	try {
	    // Only the first row is mapped, and rowNum receives the total row count rather than a
	    // position. The finally block closes the cursor after mapRow returns, so the mapper must
	    // copy what it needs.
	    if (c.moveToFirst()) {
		return mapper.mapRow(c, c.getCount());
	    }
	} finally {
	    c.close();
	}
	return null;
    }

    /**
     * 取得结果集，返回对象列表
     * 
     * @param mapper
     *            行映射
     * @param table
     *            表名
     * @param columns
     *            查询字段
     * @param selection
     *            查询限制条件——键
     * @param selectionArgs
     *            查询限制条件——值
     */
    public <T> List<T> selectForList(RowMapper<T> mapper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
	List<T> list = new ArrayList<T>();
	Cursor c = getDb(false).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	try {
	    while (c.moveToNext()) {
		// rowNum is passed as 1 for every row, so mappers cannot use it as an index here.
		list.add(mapper.mapRow(c, 1));
	    }
	} finally {
	    c.close();
	}
	return list;
    }

    /**
     * Returns the cursor still open; the caller owns it and must close it.
     */
    public Cursor selectForList(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
	return getDb(false).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * 指定字段取表中所有数据，映射结果为null的行不加入列表
     * 
     * @param mapper
     *            行映射
     * @param table
     *            表名
     * @param columns
     *            查询字段
     */
    public <T> List<T> selectForAll(RowMapper<T> mapper, String table, String[] columns) {
	List<T> list = new ArrayList<T>();
	Cursor c = getDb(false).query(table, columns, null, null, null, null, null, null);
	try {
	    while (c.moveToNext()) {
		if (mapper.mapRow(c, 1) != null) {
		    list.add(mapper.mapRow(c, 1));
		}
	    }
	} finally {
	    c.close();
	}
	return list;
    }

    /**
     * Called with the cursor already positioned on the row to read; the calling method closes the
     * cursor once mapping ends, so implementations should not keep it.
     */
    public interface RowMapper<T> {
	public T mapRow(Cursor rs, int rowNum);
    }

}
