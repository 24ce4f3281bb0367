/*
 * Keeps quick-reply texts per account in the t_clinic_fast_reply table and reads them back as
 * IdContent items. One lazily created instance creates the table in its constructor, then serves
 * single and batched REPLACE writes, a capped read for one account, and delete by id and account.
 * All values are inlined as quoted literals escaped by escapeSql.
 */
package com.ts.zlzs.database;

import android.content.Context;
import android.database.Cursor;

import com.ixvivel.libs.database.BaseDao;
import com.ixvivel.libs.database.DatabaseManager;
import com.ts.zlzs.data.model.IdContent;

import java.util.ArrayList;
import java.util.List;

public class FastReplyDao {

    private static FastReplyDao instance = null;

    private BaseDao dbHelper;

    private FastReplyDao(Context context) {
        dbHelper = new BaseDao(DatabaseManager.getInstance(context).getSQLiteOpenHelper());
        dbHelper.getDb(true).execSQL(TableSchemas.FastReplyTable.getCreateSQL());
    }

    public static FastReplyDao getInstance(Context context) {

        if (instance == null) {
            instance = new FastReplyDao(context);
        }

        return instance;
    }

    public boolean checkTableExist() {
        String sql = "select count(*) from t_clinic_fast_reply";

        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);

        int count = 0;

        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Needs at least two rows across all accounts to report true.
        return count > 1 ? true : false;
    }

    /**
     * 增加或更新一条快捷回复
     *
     * @param idcontent
     */
    public void addorUpdateUser(IdContent idcontent, String account) {

        String sql = "REPLACE INTO t_clinic_fast_reply ("
                + TableSchemas.FastReplyTable.getColumns() + ")";

        // The account is written as the third column, after id and content, so each reply is
        // stored against one account.
        String cc = " select '" + escapeSql(idcontent.getId()) +
                "','" + escapeSql(idcontent.getContent()) +
                "','" + escapeSql(account) +
                "'";

        dbHelper.getDb(true).execSQL(sql + cc);
    }

    /**
     * 批量增加或更新快捷回复
     *
     * @param templete
     */
    public void addorUpdateUsers(List<IdContent> templete, String account) {

        String sql = "REPLACE INTO t_clinic_fast_reply ("
                + TableSchemas.FastReplyTable.getColumns() + ")";

        String cc = "";
        for (IdContent i : templete) {
            // Rows join with union select into one statement; it is executed whenever the text
            // passes 10000 characters, and the rest after the loop.
            cc += (cc.length() == 0 ? " select '" : " union select '") +
                    escapeSql(i.getId()) + "','" + escapeSql(i.getContent()) + "','" + escapeSql(account) + "'";
            if (cc.length() > 10000) {
                dbHelper.getDb(true).execSQL(sql + cc);
                cc = "";
            }
        }
        if (cc.length() > 0) {
            dbHelper.getDb(true).execSQL(sql + cc);
        }
    }

    /**
     * 得到该账号的快捷回复，最多200条
     *
     * @return List<IdContent>
     */
    public List<IdContent> getReplyTempletes(String account) {
        String str = " where account='" + escapeSql(account) + "'";
        String sql = "select " + TableSchemas.FastReplyTable.getColumns()
                + " from t_clinic_fast_reply"
                + str + " limit 200";
        Cursor cursor = dbHelper.getDb(false).rawQuery(sql, null);

        List<IdContent> list;
        if (cursor == null) {
            list = new ArrayList<IdContent>();
        } else {
            list = new ArrayList<IdContent>(cursor.getCount());

            while (cursor.moveToNext()) {
                list.add(readReply(cursor));
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    public void removeUser(String id, String account) {
        // Both conditions must match, so a reply with the same id under another account is left in
        // place.
        String sql = "delete from t_clinic_fast_reply where id='" + escapeSql(id) + "' and account='" + escapeSql(account) + "'";
        dbHelper.getDb(true).execSQL(sql);
    }

    // 消息
    private IdContent readReply(Cursor cursor) {
        IdContent reply = new IdContent();

        reply.setId(cursor.getString(0));
        reply.setContent(cursor.getString(1));

        return reply;
    }

    // 转义单引号，避免拼接SQL时被注入
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
}
